package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.databinding.VerticalLoadingOverlayBinding
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPlayerCollector
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.VerticalPagerAdapter
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.ViewPagerMediaHolder

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The vertical feed player. Fills [container] with a vertical pager of reels read from the
 * config's playlist ([MediastreamPlayerConfig.customPlaylistOrigin], else
 * `<mediastreamerBaseUrl>/playlist/<id>`), opening at [MediastreamPlayerConfig.startItemId]
 * when set. It pages forward near the end and backward at the first page, plays the page on
 * screen and pauses the one left, follows the network, and reports to [callback].
 * [VerticalPipController] shows it in picture-in-picture. Main thread only; call [release]
 * when done.
 */
class VerticalPlayerHandler(
    private val activity: Activity,
    private val container: ViewGroup,
    private val config: MediastreamPlayerConfig,
    private val callback: MediastreamPlayerCallback?,
) {
    /** The queue of reels. The app may insert its own items here, ads included. */
    val mediaProvider = DynamicMediaProvider()

    private val mainHandler = Handler(Looper.getMainLooper())
    private val preferences = ReelsPreferencesManager.getInstance(activity)
    private val playerPool = PlayerPool(activity)
    private val contentManager = VerticalContentManager(
        activity,
        config.playerId.orEmpty(),
        config.mediastreamerBaseUrl.orEmpty(),
        mediaProvider,
        config.customPlaylistOrigin ?: MediastreamPlayerConfig.CustomPlaylistOrigin(
            "${config.mediastreamerBaseUrl.orEmpty()}/playlist/${config.id.orEmpty()}"),
        config,
        PRELOAD_DISTANCE,
    )
    private val pageEvents = object : VerticalPagerAdapter.PageEvents {
        override fun onPageBound(holder: ViewPagerMediaHolder) = pageBound(holder)
        override fun onVideoEnd(holder: ViewPagerMediaHolder) = videoEnded(holder)
        override fun onError(holder: ViewPagerMediaHolder) {
            if (holder === activeHolder) moveToNextAfter(holder.getCurrentItemId())
        }
        override fun onAdComplete(reelId: String) {
            mainHandler.post { if (reelId == currentItemId) moveToNextAfter(reelId) }
        }
        override fun onAdFailed(reelId: String) {
            mainHandler.post { removeAd(reelId) }
        }
        override fun onTap(holder: ViewPagerMediaHolder) {
            if (holder === activeHolder) togglePlayPause()
        }
        override fun onMuteClick() = toggleMute()
        override fun onVisibilityToggle() = toggleMetadataVisibility()
        override fun onBackClick() {
            callback?.onDismissButton()
        }
    }
    private val adapter = VerticalPagerAdapter(activity, mediaProvider, playerPool, listOf(callback), pageEvents)
    private val pager = ViewPager2(activity)
    private val loadingOverlay =
        VerticalLoadingOverlayBinding.inflate(LayoutInflater.from(activity), container, false)
    private val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)

    // The page on screen: its item, and its holder once bound.
    private var currentItemId: String? = null
    private var activeHolder: ViewPagerMediaHolder? = null
    // Page selections are ignored until the first batch has answered.
    private var started = false
    private var released = false

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (started) selectPage(position)
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mainHandler.post { onNetworkChanged(true) }
        }

        override fun onLost(network: Network) {
            mainHandler.post { onNetworkChanged(false) }
        }
    }

    private val playStateListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            onPipPlaybackStateChanged?.invoke()
        }
    }

    /**
     * Called whenever a pooled player starts or stops playing, so whenever the page on screen
     * does (PiP refreshes its actions then). Ad pages play on their own player and are not told.
     */
    var onPipPlaybackStateChanged: (() -> Unit)? = null

    /** PiP presentation: the pages hide their chrome while it is on. */
    var pipUiMode: Boolean
        get() = adapter.pipMode
        set(value) {
            adapter.pipMode = value
            adapter.boundHolders.forEach { it.setPipMode(value) }
        }

    /** True while the pager is being moved to another parent; the pages keep their players. */
    var reparenting: Boolean = false
        set(value) {
            field = value
            adapter.boundHolders.forEach { it.setReparenting(value) }
        }

    /** The view that shows the feed: the pager (null once released). */
    val pipContentView: View?
        get() = if (released) null else pager

    /** The player view of the page on screen. */
    val activePlayerView: PlayerView?
        get() = activeHolder?.getPlayerView()

    /** Whether the page on screen plays (or is about to, once buffered). */
    val isCurrentlyPlaying: Boolean
        get() {
            val player = activePlayerView?.player ?: return false
            return player.playWhenReady &&
                player.playbackState != Player.STATE_ENDED &&
                player.playbackState != Player.STATE_IDLE
        }

    init {
        ReelsPlayerCollector.analyticsBaseUrl = config.mediastreamerBaseUrl
        playerPool.addListener(playStateListener)
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(pageChangeCallback)
        container.addView(pager, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.addView(loadingOverlay.root)
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        loadFirstBatch()
    }

    /**
     * The app's answer to [MediastreamPlayerCallback.onVerticalLike]: the page showing
     * [itemId] shows [liked].
     */
    fun setVerticalLikeState(itemId: String, liked: Boolean) {
        adapter.boundHolders.filter { it.getCurrentItemId() == itemId }
            .forEach { it.updateLikeState(liked) }
    }

    /** Moves the page on screen by [ms] (negative goes back), within its duration. */
    fun seekBy(ms: Long) {
        val player = activePlayerView?.player ?: return
        var target = (player.currentPosition + ms).coerceAtLeast(0L)
        // An unknown duration (C.TIME_UNSET) is negative.
        val duration = player.duration
        if (duration > 0) target = target.coerceAtMost(duration)
        player.seekTo(target)
        if (pipUiMode) activeHolder?.showPipSeekFeedback(ms > 0)
    }

    /** Pauses the page on screen when it plays, else plays it. */
    fun togglePlayPause() {
        val holder = activeHolder ?: return
        if (isCurrentlyPlaying) {
            holder.pause()
            holder.trackManualPause()
            holder.showPlayPauseIndicator(false)
        } else {
            holder.playIfPossible()
            holder.showPlayPauseIndicator(true)
        }
    }

    /** Stops everything and takes the feed out of the container. */
    fun release() {
        if (released) return
        released = true
        mainHandler.removeCallbacksAndMessages(null)
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        pager.unregisterOnPageChangeCallback(pageChangeCallback)
        activeHolder?.pause()
        activeHolder = null
        onPipPlaybackStateChanged = null
        // Removing the pager detaches the pages, which hand their players back.
        (pager.parent as? ViewGroup)?.removeView(pager)
        container.removeView(loadingOverlay.root)
        mediaProvider.adapter = null
        contentManager.release()
        playerPool.release()
    }

    private fun loadFirstBatch() {
        val startItemId = config.startItemId
        if (startItemId != null) {
            contentManager.fetchWindowBatch(startItemId) { startIndex, count ->
                onFirstBatch(if (count > 0) startIndex else -1)
            }
        } else {
            contentManager.fetchNextBatch(null) { _, count -> onFirstBatch(if (count > 0) 0 else -1) }
        }
    }

    private fun onFirstBatch(startIndex: Int) {
        if (released) return
        started = true
        loadingOverlay.root.visibility = View.GONE
        if (startIndex < 0 || mediaProvider.itemCount == 0) return
        val index = startIndex.coerceIn(0, mediaProvider.itemCount - 1)
        if (pager.currentItem != index) pager.setCurrentItem(index, false)
        selectPage(index)
    }

    /** The page at [position] is on screen: the one left pauses, this one plays. */
    private fun selectPage(position: Int) {
        val item = mediaProvider.getReelItem(position) ?: return
        currentItemId = item.id
        // Until its page is bound there is no holder; pageBound activates it then.
        val holder = adapter.holderFor(item.id)
        if (holder !== activeHolder) {
            deactivate()
            holder?.let { activate(it) }
        }
        loadMoreIfNeeded(position)
    }

    private fun pageBound(holder: ViewPagerMediaHolder) {
        if (holder.getCurrentItemId() == currentItemId) {
            if (holder !== activeHolder) {
                deactivate()
                activate(holder)
            }
        } else if (holder === activeHolder) {
            deactivate()
        }
    }

    private fun activate(holder: ViewPagerMediaHolder) {
        activeHolder = holder
        holder.setActive(true)
        holder.playIfPossible()
        // A page reports player errors only while active, so one that failed off screen loads
        // again now and, failing again, moves the feed on.
        holder.getPlayerView().player?.takeIf { it.playbackState == Player.STATE_IDLE }?.prepare()
    }

    private fun deactivate() {
        activeHolder?.let {
            it.pause()
            it.setActive(false)
        }
        activeHolder = null
    }

    private fun loadMoreIfNeeded(position: Int) {
        val count = mediaProvider.itemCount
        if (count - 1 - position <= PRELOAD_DISTANCE) {
            platformIdAt(count - 1 downTo 0)?.let { contentManager.fetchNextBatch(it) }
        }
        if (position == 0 && contentManager.hasPreviousContent) {
            val firstId = platformIdAt(0 until count) ?: return
            contentManager.fetchPreviousBatch(firstId) { added ->
                if (added > 0) keepCurrentItemOnScreen()
            }
        }
    }

    /**
     * The id of the first item among [indices] that came from the platform: it pages by its own
     * items, so an ad the app queued is no cursor.
     */
    private fun platformIdAt(indices: IntProgression): String? =
        indices.firstNotNullOfOrNull { i -> mediaProvider.getReelItem(i)?.takeUnless { it.isAd }?.id }

    /** The queue index of the item [itemId], null when it is not queued. */
    private fun indexOf(itemId: String?): Int? =
        (0 until mediaProvider.itemCount).firstOrNull { mediaProvider.getReelItem(it)?.id == itemId }

    /** After items were put before it (or it was removed), shows the current item again. */
    private fun keepCurrentItemOnScreen() {
        if (released || mediaProvider.itemCount == 0) return
        val index = indexOf(currentItemId)
            ?: pager.currentItem.coerceIn(0, mediaProvider.itemCount - 1)
        if (pager.currentItem != index) pager.setCurrentItem(index, false)
        selectPage(index)
    }

    private fun videoEnded(holder: ViewPagerMediaHolder) {
        if (holder !== activeHolder) return
        if (!moveToNextAfter(holder.getCurrentItemId())) holder.showReplayIndicator()
    }

    /** Swipes to the page after [itemId]; false when it is the last page. */
    private fun moveToNextAfter(itemId: String): Boolean {
        val index = indexOf(itemId) ?: return false
        if (index + 1 >= mediaProvider.itemCount) return false
        pager.setCurrentItem(index + 1, true)
        return true
    }

    private fun removeAd(reelId: String) {
        val index = indexOf(reelId)?.takeIf { mediaProvider.getReelItem(it)?.isAd == true } ?: return
        mediaProvider.removeReelItem(index)
        keepCurrentItemOnScreen()
    }

    private fun toggleMute() {
        val muted = !preferences.isMuted
        preferences.isMuted = muted
        adapter.boundHolders.forEach {
            it.updateMuteIcon(muted)
            it.getPlayerView().player?.volume = if (muted) 0f else 1f
        }
    }

    private fun toggleMetadataVisibility() {
        val visible = !preferences.isMetadataVisible
        preferences.isMetadataVisible = visible
        adapter.boundHolders.forEach {
            it.updateVisibilityIcon(visible)
            it.toggleMetadataVisibility(visible)
        }
    }

    private fun onNetworkChanged(available: Boolean) {
        if (released || adapter.isNetworkAvailable == available) return
        adapter.isNetworkAvailable = available
        adapter.boundHolders.forEach {
            if (available) it.resumeAfterNetwork() else it.pauseDueToNetwork()
        }
    }

    private companion object {
        // Pages left before the end (and items per fetch) that trigger the next fetch.
        const val PRELOAD_DISTANCE = 2
    }
}
