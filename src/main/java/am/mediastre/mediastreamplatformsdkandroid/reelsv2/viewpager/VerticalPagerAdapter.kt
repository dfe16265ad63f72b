package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.databinding.VerticalMediaItemBinding
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.RecyclerView

/**
 * The pages of the vertical feed: one [ViewPagerMediaHolder] per [DynamicMediaProvider] item.
 * Holders play through [playerPool], report their events to [events] and are kept while
 * bound, so the feed player can reach the page showing an item.
 */
@OptIn(UnstableApi::class)
internal class VerticalPagerAdapter(
    context: Context,
    private val provider: DynamicMediaProvider,
    private val playerPool: PlayerPool,
    private val callbacks: List<MediastreamPlayerCallback?>,
    private val events: PageEvents,
) : RecyclerView.Adapter<ViewPagerMediaHolder>() {

    /** What the pages report to the feed player. */
    interface PageEvents {
        /** [holder] was just bound to an item. */
        fun onPageBound(holder: ViewPagerMediaHolder)
        fun onVideoEnd(holder: ViewPagerMediaHolder)
        fun onError(holder: ViewPagerMediaHolder)
        fun onAdComplete(reelId: String)
        fun onAdFailed(reelId: String)
        fun onTap(holder: ViewPagerMediaHolder)
        fun onMuteClick()
        fun onVisibilityToggle()
        fun onBackClick()
    }

    private val mediaSourceFactory = DefaultMediaSourceFactory(context)
    private val preferences = ReelsPreferencesManager.getInstance(context)
    private val bound = LinkedHashSet<ViewPagerMediaHolder>()

    /** Passed to each bind; pages bound while it is false wait for the network. */
    var isNetworkAvailable = true

    /** Applied to each page as it is bound. */
    var pipMode = false

    /** The pages bound to an item, in no particular order. */
    val boundHolders: List<ViewPagerMediaHolder> get() = bound.toList()

    init {
        provider.adapter = this
    }

    override fun getItemCount(): Int = provider.itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerMediaHolder {
        val binding = VerticalMediaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = ViewPagerMediaHolder(binding.root, playerPool, callbacks, autoAdvanceOnEnd = true)
        binding.root.addOnAttachStateChangeListener(holder)
        holder.onBackClick = { events.onBackClick() }
        holder.onMuteClick = { events.onMuteClick() }
        holder.onVisibilityToggle = { events.onVisibilityToggle() }
        holder.onTap = { events.onTap(holder) }
        holder.onAdComplete = { _, reelId -> events.onAdComplete(reelId) }
        holder.onAdFailed = { _, reelId -> events.onAdFailed(reelId) }
        holder.onError = { events.onError(holder) }
        holder.onVideoEnd = { events.onVideoEnd(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewPagerMediaHolder, position: Int) {
        val item = provider.getReelItem(position) ?: return
        holder.setPipMode(pipMode)
        holder.updateVisibilityIcon(preferences.isMetadataVisible)
        holder.bindData(mediaSourceFactory.createMediaSource(item.mediaItem), item, isNetworkAvailable)
        bound += holder
        events.onPageBound(holder)
    }

    override fun onViewRecycled(holder: ViewPagerMediaHolder) {
        bound -= holder
    }

    /** The bound page showing [itemId], preferring one on screen; null when none. */
    fun holderFor(itemId: String?): ViewPagerMediaHolder? {
        if (itemId == null) return null
        val matches = bound.filter { it.getCurrentItemId() == itemId }
        return matches.firstOrNull { it.itemView.isAttachedToWindow } ?: matches.firstOrNull()
    }
}
