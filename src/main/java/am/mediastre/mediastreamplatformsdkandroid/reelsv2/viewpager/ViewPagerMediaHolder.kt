package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCustomizer
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPlayerCollector
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.utils.Util
import am.mediastre.mediastreamplatformsdkandroid.vertical.CenterGrowProgressView
import am.mediastre.mediastreamplatformsdkandroid.vertical.MaxHeightNestedScrollView
import am.mediastre.mediastreamplatformsdkandroid.vertical.computeSafeTopMarginPx

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.OptIn
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.UiElement
import com.google.android.flexbox.FlexboxLayout

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * ViewHolder class for the ViewPager2-based ReelsPlayerV2.
 * Handles metadata overlays, ad overlays and player binding for a single reel.
 */
@OptIn(UnstableApi::class)
internal class ViewPagerMediaHolder(
    itemView: View,
    private val playerPool: PlayerPool,
    private val callbacks: List<MediastreamPlayerCallback?>? = null,
    private val ppid: String? = null,
    private val autoAdvanceOnEnd: Boolean = false
) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {
    /**
     * Bumped on every bindData call.
     */
    @Volatile
    private var bindSequence: Long = 0L

    private val preferencesManager = ReelsPreferencesManager.getInstance(itemView.context)
    private val root: FrameLayout = itemView.findViewById(R.id.reels_item_root)
    private val playerView: PlayerView = itemView.findViewById(R.id.player_view)
    /**
     * The thumbnail lives inside playerView's layout, so it is looked up there on first use.
     */
    private val thumbnailView: ImageView by lazy {
        playerView.findViewById(R.id.thumbnail_view)
    }
    private val loadingIndicator: ProgressBar = itemView.findViewById(R.id.loading_indicator)
    private val playPauseIndicator: ImageView =
        itemView.findViewById(R.id.reels_play_pause_indicator)
    private val replayIndicator: ImageView? = itemView.findViewById(R.id.reels_replay_indicator)
    private val pipSeekBackward: ImageView? = itemView.findViewById(R.id.vertical_pip_seek_backward)
    private val pipSeekForward: ImageView? = itemView.findViewById(R.id.vertical_pip_seek_forward)

    // Control buttons at root level (outside controller)
    private val backButton: FrameLayout = itemView.findViewById(R.id.reels_back_button)
    private val muteButton: FrameLayout = itemView.findViewById(R.id.reels_mute_button)
    private val muteIcon: ImageView = itemView.findViewById(R.id.reels_mute_icon)
    private val visibilityButton: FrameLayout = itemView.findViewById(R.id.reels_visibility_button)
    private val visibilityIcon: ImageView = itemView.findViewById(R.id.reels_visibility_icon)
    private val shareButton: FrameLayout? = itemView.findViewById(R.id.reels_share_button)
    private var showShareButton = true
    private val likeButton: FrameLayout? = itemView.findViewById(R.id.reels_like_button)
    private val likeIcon: ImageView? = itemView.findViewById(R.id.reels_like_icon)
    private val likeLoading: ProgressBar? = itemView.findViewById(R.id.reels_like_loading)
    private var isLiked: Boolean = false
    private var showLikeButton = true

    // Metadata overlay views (use lazy for hidden-by-default views)
    private val controllerRoot: FrameLayout by lazy {
        playerView.findViewById(R.id.reels_controller_root)
    }
    private val contentOverlay: LinearLayout by lazy {
        playerView.findViewById(R.id.reels_content_overlay)
    }
    private val bottomGradient: View by lazy {
        playerView.findViewById(R.id.reels_bottom_gradient)
    }
    private val tagsContainer: FlexboxLayout by lazy {
        playerView.findViewById(R.id.reels_tags_container)
    }
    private val titleText: TextView by lazy {
        playerView.findViewById(R.id.reels_title)
    }
    private val descriptionText: TextView by lazy {
        playerView.findViewById(R.id.reels_description)
    }
    private val descriptionScrollContainer: MaxHeightNestedScrollView? by lazy {
        playerView.findViewById(R.id.reels_description_scroll)
    }
    private val descriptionCollapseLabel: TextView? by lazy {
        playerView.findViewById(R.id.reels_description_collapse)
    }
    private val contentDetailText: TextView? by lazy {
        playerView.findViewById(R.id.reels_content_detail)
    }
    private val dateText: TextView by lazy {
        playerView.findViewById(R.id.reels_date)
    }

    // ExoPlayer reference
    private var exoPlayer: ExoPlayer? = null
    private var isInView = false

    /**
     * Set when play is requested before a player exists, and consumed by setupPlayer.
     */
    @Volatile
    private var pendingPlayRequestUponSetupPlayer = false
    private var hasVideoStarted = false
    private var hasEverPlayed = false
    private var isMuted = false
    private var playPauseAnimator: ObjectAnimator? = null

    // Active reel tracking - only active reel fires callbacks and autoplay
    @Volatile
    private var isActiveReel = false

    @Volatile
    private var lockedEventEmitted = false

    @Volatile
    private var isPausedDueToNetwork = false

    // Vertical-only state (only used when autoAdvanceOnEnd is true)
    private var isDescriptionExpanded = false
    private var autoHideRunnable: Runnable? = null
    private var isShowingReplay = false

    // PiP mode (vertical only): the skin, metadata, buffering bar and buttons stay hidden.
    private var isPipMode = false

    // True while this holder's PlayerView is being moved into another layout; the
    // transient detach/attach it causes must not tear down or set up players.
    private var isReparenting = false

    // Ad-related properties
    private var adPlayer: ExoPlayer? = null
    private var imaAdsLoader: ImaAdsLoader? = null
    private var currentAdMediaItem: MediaItem? = null
    private var adMediaSourceFactory: DefaultMediaSourceFactory? = null

    // Pending seamless retry for transient ad errors
    private var reloadAdRunnable: Runnable? = null

    // Guard against duplicate terminal ad events
    @Volatile
    private var adTerminalEventDispatched = false

    // Ad UI overlay (programmatically created)
    private var adOverlayContainer: LinearLayout? = null
    private var adTitleView: TextView? = null
    private var adDescriptionView: TextView? = null

    // Bound MediaSource, injected into the player in setupPlayer
    private var mediaSource: MediaSource? = null

    // Track the current reel item for click callbacks
    private var currentReelItem: ReelItem? = null

    // Set when the holder attaches while unbound; bindData then triggers player setup.
    private var pendingSetupAfterBind = false

    // Per-holder player reference — set by setupPlayer() / setupAdPlayer(), cleared by
    // releasePlayer().
    private var currentPlayer: ExoPlayer? = null

    // Serializes bindData and setupPlayer; bindSequence detects stale deferred work.
    private val bindLock = Any()

    // ===== Reels Collector for analytics tracking =====
    private var collector: ReelsPlayerCollector? = null
    private var hasTrackedLoad = false
    private var bindStartTime: Long = 0L
    private var lastPosition: Long = 0L

    // Time from bind to the first STATE_READY
    private var playerLoadTime: Long = 0L

    // Click callbacks - set by adapter
    var onBackClick: (() -> Unit)? = null
    var onMuteClick: (() -> Unit)? = null
    var onVisibilityToggle: (() -> Unit)? = null
    var onTap: (() -> Unit)? = null
    var onAdComplete: ((position: Int, reelId: String) -> Unit)? = null
    var onAdFailed: ((position: Int, reelId: String) -> Unit)? = null
    var onError: ((position: Int) -> Unit)? = null
    var onVideoEnd: ((position: Int) -> Unit)? = null

    init {
        playerView.setResizeMode(
            if (autoAdvanceOnEnd) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else AspectRatioFrameLayout.RESIZE_MODE_FIT
        )
        if (autoAdvanceOnEnd) {
            // Vertical-specific setup
            backButton.alpha = 0f
            backButton.isVisible = false
            shareButton?.alpha = 0f
            shareButton?.isVisible = false
            likeButton?.alpha = 0f
            likeButton?.isVisible = false

            // Play/pause indicator (centered, tappable), hidden until shown
            playPauseIndicator.isVisible = false
            playPauseIndicator.isClickable = true
            playPauseIndicator.isFocusable = true
            playPauseIndicator.setOnClickListener {
                // Taps are ignored while paused for network.
                if (isPausedDueToNetwork) return@setOnClickListener
                onTap?.invoke()
            }
            replayIndicator?.alpha = 0f
            replayIndicator?.isVisible = false
            replayIndicator?.setOnClickListener {
                hideReplayIndicator()
                // Restarts directly on the player, not through playerPool.play.
                currentPlayer?.let { player ->
                    player.seekTo(0)
                    player.play()
                }
            }

            // Keep the top controls clear of the status bar / display cutout
            setupVerticalSafeAreaInsets()

            // Round bottom corners of the card
            applyBottomRoundedCorners()

            // Set progress bar horizontal padding
            applyProgressBarWidthPercent()

            // Add press scale animation to round buttons
            applyPressScaleAnimation(backButton)
            likeButton?.let { applyPressScaleAnimation(it) }
            shareButton?.let { applyPressScaleAnimation(it) }
            replayIndicator?.let { applyPressScaleAnimation(it) }

            // Apply 85% width constraint to content overlay
            (contentOverlay.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                val screenWidth = itemView.context.resources.displayMetrics.widthPixels
                // Example: a 1080 px wide screen gives a 918 px overlay.
                params.width = (screenWidth * CONTENT_OVERLAY_WIDTH_FRACTION).toInt()
                // Anchor to bottom-left using start instead of left (RTL support)
                params.gravity = Gravity.BOTTOM or Gravity.START
                contentOverlay.layoutParams = params
            }

            // Cap the expanded description so long text scrolls inside the overlay.
            descriptionScrollContainer?.let { scroll ->
                val screenHeight = itemView.context.resources.displayMetrics.heightPixels
                // Example: a 2400 px tall screen caps the expanded description at 600 px.
                val maxExpandedHeightPx = (screenHeight * DESCRIPTION_EXPANDED_MAX_HEIGHT_FRACTION).toInt()
                scroll.maxHeightPx = maxExpandedHeightPx

                // While the description is expanded, keep the parent from intercepting the
                // scroll gesture until the finger lifts.
                scroll.setOnTouchListener { v, event ->
                    if (isDescriptionExpanded) {
                        // Only while the description is expanded is the parent kept from stealing
                        // the scroll; in collapsed state swipes reach the pager.
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN ->
                                v.parent?.requestDisallowInterceptTouchEvent(true)
                            MotionEvent.ACTION_UP,
                            MotionEvent.ACTION_CANCEL ->
                                v.parent?.requestDisallowInterceptTouchEvent(false)
                            else -> Unit
                        }
                    }
                    // Returns false so the scroll view still handles the touch itself.
                    false
                }
            }
        }

        // Setup click listeners
        backButton.setOnClickListener {
            onBackClick?.invoke()
        }

        muteButton.setOnClickListener {
            onMuteClick?.invoke()
        }

        visibilityButton.setOnClickListener {
            onVisibilityToggle?.invoke()
        }

        // Taps on the controller root are routed through handleTap().
        playerView.post {
            // Posted, so the lazy lookup of controllerRoot and the listener setup run after
            // construction finishes.
            controllerRoot.setOnClickListener { handleTap() }
        }
    }

    /**
     * Get the PlayerView for external access (e.g., GestureDetector)
     */
    fun getPlayerView(): PlayerView {
        return playerView
    }

    /**
     * Enter/exit PiP mode (vertical only). In PiP the controller, metadata, buttons,
     * replay and loading indicators are hidden and the rounded-corner clip is disabled.
     */
    fun setPipMode(enabled: Boolean) {
        // This is a no-op outside vertical mode and when the mode does not change.
        if (!autoAdvanceOnEnd) return
        if (isPipMode == enabled) return
        isPipMode = enabled
        if (enabled) {
            autoHideRunnable?.let { itemView.removeCallbacks(it) }
            autoHideRunnable = null
            playerView.useController = false
            playerView.hideController()
            // Hide the vertical metadata/chrome.
            contentOverlay.animate().cancel()
            contentOverlay.alpha = 0f
            contentOverlay.isVisible = false
            bottomGradient.animate().cancel()
            bottomGradient.alpha = 0f
            bottomGradient.isVisible = false
            setVerticalControlsVisible(false, animate = false)
            replayIndicator?.animate()?.cancel()
            replayIndicator?.alpha = 0f
            replayIndicator?.isVisible = false
            loadingIndicator.isVisible = false
            // The rounded clip is turned off in PiP and restored on exit.
            root.clipToOutline = false
        } else {
            playerView.useController = true
            playerView.showController()
            root.clipToOutline = true
            resetPipSeekFeedback()
            setVerticalControlsVisible(false, animate = false)
            // Replay requested while in PiP was only flagged; it is shown now.
            if (isShowingReplay) {
                showReplayIndicator()
            }
        }
    }

    /**
     * PiP double-tap feedback — local UI animation only (seek dispatch is the caller's job).
     * Quick fade+scale pop on the forward/backward chevron; tap spam cancels the running
     * animation so feedback stays snappy instead of stacking.
     */
    fun showPipSeekFeedback(forward: Boolean) {
        if (!isPipMode) return
        val view = if (forward) pipSeekForward else pipSeekBackward
        val target = view ?: return
        // Cancels any running pop, including the chained fade, so taps restart rather than stack.
        // The full pop lasts 140 + 260 + 200 = 600 ms.
        target.animate().cancel()
        target.isVisible = true
        target.alpha = 0f
        target.scaleX = PIP_SEEK_START_SCALE
        target.scaleY = PIP_SEEK_START_SCALE
        target.animate()
            .alpha(1f).scaleX(1f).scaleY(1f)
            .setDuration(PIP_SEEK_IN_DURATION_MS)
            .setInterpolator(OvershootInterpolator(PIP_SEEK_OVERSHOOT_TENSION))
            .withEndAction {
                // The fade is chained from the end of the pop-in, and the start delay holds the
                // chevron fully visible for 260 ms.
                target.animate()
                    .alpha(0f)
                    .setStartDelay(PIP_SEEK_HOLD_MS)
                    .setDuration(PIP_SEEK_OUT_DURATION_MS)
                    .setInterpolator(DecelerateInterpolator())
                    .withEndAction {
                        target.isVisible = false
                        target.scaleX = 1f
                        target.scaleY = 1f
                    }.start()
            }.start()
    }

    private fun resetPipSeekFeedback() {
        listOf(pipSeekBackward, pipSeekForward).forEach { view ->
            view?.animate()?.cancel()
            view?.alpha = 0f
            view?.scaleX = 1f
            view?.scaleY = 1f
            view?.isVisible = false
        }
    }

    /**
     * Show all metadata overlays (vertical mode only).
     * Instant show — no animation.
     */
    private fun showMetadata() {
        if (isPipMode) return
        contentOverlay.animate().cancel()
        contentOverlay.alpha = 1f
        contentOverlay.isVisible = true

        bottomGradient.animate().cancel()
        bottomGradient.alpha = 1f
        bottomGradient.isVisible = true

        if (autoAdvanceOnEnd) {
            setVerticalControlsVisible(true, animate = false)
        }
    }

    /**
     * Hide all metadata overlays with animation (vertical mode only).
     * 400ms fade for all elements.
     */
    private fun hideMetadataAnimated() {
        // Fade out content overlay + gradient (400ms)
        contentOverlay.animate()
            .alpha(0f)
            .setDuration(400)
            .withEndAction {
                contentOverlay.isVisible = false
            }
            .start()
        bottomGradient.animate()
            .alpha(0f)
            .setDuration(400)
            .withEndAction {
                bottomGradient.isVisible = false
            }
            .start()

        if (autoAdvanceOnEnd) {
            setVerticalControlsVisible(false, animate = true)
        }
    }

    /**
     * Show/hide vertical control buttons (back, share, like, play/pause).
     */
    private fun setVerticalControlsVisible(visible: Boolean, animate: Boolean) {
        // Only hiding is animated; every show, and any hide with animate = false, is applied
        // immediately.
        if (animate && !visible) {
            backButton.animate().alpha(0f).setDuration(400).withEndAction { backButton.isVisible = false }.start()
            shareButton?.animate()?.alpha(0f)?.setDuration(400)?.withEndAction { shareButton?.isVisible = false }?.start()
            // Like stands alone once share is gated off — it must fade too, or it lingers.
            likeButton?.animate()?.alpha(0f)?.setDuration(400)?.withEndAction { likeButton?.isVisible = false }?.start()
            playPauseAnimator?.cancel()
            playPauseIndicator.animate().alpha(0f).setDuration(400).withEndAction {
                playPauseIndicator.isVisible = false
            }.start()
        } else {
            backButton.animate().cancel()
            backButton.alpha = if (visible) 1f else 0f
            backButton.isVisible = visible

            shareButton?.let {
                it.animate().cancel()
                val shown = visible && showShareButton
                it.alpha = if (shown) 1f else 0f
                it.isVisible = shown
            }

            // Like button follows the play/pause visibility cycle
            likeButton?.let {
                it.animate().cancel()
                val shown = visible && showLikeButton
                it.alpha = if (shown) 1f else 0f
                it.isVisible = shown
            }

            playPauseAnimator?.cancel()
            playPauseIndicator.animate().cancel()
            // The icon is refreshed before the indicator becomes visible so it matches the current
            // play state.
            if (visible) {
                updatePlayPauseButton()
            }
            playPauseIndicator.alpha = if (visible) 1f else 0f
            playPauseIndicator.isVisible = visible
        }
    }

    /**
     * Update like/heart icon tint based on liked state.
     */
    private fun updateLikeIcon() {
        val color = if (isLiked) R.color.vertical_like_active else R.color.reels_icon_tint
        likeIcon?.imageTintList = android.content.res.ColorStateList.valueOf(
            ContextCompat.getColor(itemView.context, color)
        )
    }

    /**
     * Show or hide the like button.
     */
    fun setShowLikeButton(show: Boolean) {
        showLikeButton = show
        if (!show) {
            likeButton?.animate()?.cancel()
            likeButton?.alpha = 0f
            likeButton?.isVisible = false
        }
    }

    /**
     * Show or hide the share button (vertical only).
     */
    fun setShowShareButton(show: Boolean) {
        showShareButton = show
        if (!show) {
            shareButton?.animate()?.cancel()
            shareButton?.alpha = 0f
            shareButton?.isVisible = false
        }
    }

    /** The id of the item currently bound to this holder ("" when unbound). */
    fun getCurrentItemId(): String = currentReelItem?.id.orEmpty()

    /**
     * Update like state after the like request finishes.
     */
    fun updateLikeState(isLiked: Boolean) {
        this.isLiked = isLiked
        likeLoading?.isVisible = false
        likeIcon?.isVisible = true
        updateLikeIcon()
        likeButton?.isClickable = true
    }

    /**
     * Show metadata with auto-hide after a delay.
     * Used on tap — resets the auto-hide timer.
     */
    private fun showMetadataWithAutoHide() {
        if (isPipMode) return
        // Cancel any existing auto-hide
        autoHideRunnable?.let { itemView.removeCallbacks(it) }

        // The earlier timer is removed first, so repeated taps restart the 2 s window instead of
        // stacking hides.
        showMetadata()
        scheduleAutoHide()
    }

    /**
     * Schedule auto-hide after [AUTO_HIDE_DELAY_MS].
     * If the description is expanded, reschedules without hiding.
     */
    private fun scheduleAutoHide() {
        val hideRunnable = Runnable {
            // Re-posts every AUTO_HIDE_DELAY_MS (2 s) while the description stays expanded, and
            // hides on the first check after it collapses.
            if (autoAdvanceOnEnd && isDescriptionExpanded) {
                // Don't auto-hide while description is expanded — reschedule
                scheduleAutoHide()
            } else {
                hideMetadataAnimated()
            }
        }
        // Stored so page deactivation, PiP, playback and new taps can cancel it.
        autoHideRunnable = hideRunnable
        itemView.postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS)
    }

    private fun handleTap() {
        // Don't interfere with network-pause overlay interaction.
        if (isPausedDueToNetwork) return

        // Vertical mode handles taps locally and never calls onTap here; in that mode onTap is
        // reached through playPauseIndicator.
        if (autoAdvanceOnEnd) {
            showSkinOnTap()
            return
        }

        onTap?.invoke()
    }

    /**
     * Shows the skin on tap. While paused or showing replay it stays visible; otherwise it
     * hides again after the auto-hide delay.
     */
    private fun showSkinOnTap() {
        // While paused or showing replay the skin stays up without auto-hide. A null player counts
        // as not paused.
        val isManuallyPaused = isShowingReplay || (currentPlayer?.playWhenReady == false)
        if (isManuallyPaused) {
            showMetadata()
        } else {
            showMetadataWithAutoHide()
        }
    }

    private fun updatePlayPauseButton() {
        // Uses playWhenReady rather than isPlaying, so buffering with play intent shows the pause
        // icon. A missing player shows the play icon.
        val isPlaying = currentPlayer?.playWhenReady ?: false
        val iconRes = if (isPlaying) R.drawable.ic_vertical_pause else R.drawable.ic_vertical_play
        playPauseIndicator.setImageResource(iconRes)
    }

    /**
     * Show replay indicator and metadata overlay.
     */
    fun showReplayIndicator() {
        // The flag is set before the PiP return so that leaving PiP restores the replay indicator.
        isShowingReplay = true
        autoHideRunnable?.let { itemView.removeCallbacks(it) }
        autoHideRunnable = null
        // PiP: keep the chrome hidden.
        if (isPipMode) return

        // Show metadata overlay
        showMetadata()

        // Hide play/pause indicator, show replay indicator
        playPauseIndicator.animate().cancel()
        playPauseIndicator.alpha = 0f
        playPauseIndicator.isVisible = false

        replayIndicator?.animate()?.cancel()
        replayIndicator?.alpha = 1f
        replayIndicator?.isVisible = true
    }

    private fun hideReplayIndicator() {
        isShowingReplay = false
        replayIndicator?.animate()?.cancel()
        replayIndicator?.alpha = 0f
        replayIndicator?.isVisible = false
    }

    /**
     * Apply color to the timeline progress bar.
     */
    fun applyTimelineColor(color: Int) {
        val timeBar = playerView.findViewById<DefaultTimeBar?>(
            R.id.exo_progress
        ) ?: return

        timeBar.setPlayedColor(color)
        timeBar.setScrubberColor(color)

        // Buffered segment at 50% alpha.
        val mutedAlpha = (color and 0x00FFFFFF) or 0x80000000.toInt()
        timeBar.setBufferedColor(mutedAlpha)

        // Non-vertical mode also tints the buffering bar.
        if (!autoAdvanceOnEnd) {
            playerView.findViewById<CenterGrowProgressView?>(R.id.vertical_buffering_bar)
                ?.setFillColor(color)
        }
    }

    /**
     * Loading feedback. Non-vertical mode uses the stock spinner; vertical mode hides the
     * time bar and animates the center-grow buffering bar instead.
     */
    private fun setBufferingIndicator(isVisible: Boolean) {
        if (!autoAdvanceOnEnd) {
            loadingIndicator.isVisible = isVisible
            return
        }
        val timeBar = playerView.findViewById<DefaultTimeBar?>(
            androidx.media3.ui.R.id.exo_progress
        ) ?: return
        val bufferBar = playerView.findViewById<CenterGrowProgressView?>(
            R.id.vertical_buffering_bar
        ) ?: return
        if (isVisible) {
            // INVISIBLE keeps the time bar's space so the layout does not shift while the
            // buffering bar runs.
            timeBar.visibility = View.INVISIBLE
            bufferBar.isVisible = true
            bufferBar.startLoading()
        } else {
            bufferBar.stopLoading()
            bufferBar.isVisible = false
            timeBar.isVisible = true
        }
    }

    /**
     * Apply safe-area constraints to the top controls for edge-to-edge devices,
     * using the status bar and display cutout insets of the item view.
     */
    private fun setupVerticalSafeAreaInsets() {
        val density = itemView.context.resources.displayMetrics.density
        // 10 dp floor; at density 3 this is 30 px.
        val minSafeTopMarginPx = (10 * density).toInt()

        // The listener sits on itemView. onViewAttachedToWindow requests insets again for recycled
        // holders, which would otherwise not receive them.
        ViewCompat.setOnApplyWindowInsetsListener(itemView) { _, windowInsets ->
            val statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            val statusBarHeight = statusBars.top
            val cutoutHeight = cutout.top

            val finalTopMargin = computeSafeTopMarginPx(statusBarHeight, cutoutHeight, minSafeTopMarginPx)

            // Update top control margins
            (backButton.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.topMargin = finalTopMargin
                backButton.layoutParams = params
            }

            // The insets are returned unconsumed so child views still receive them.
            windowInsets
        }

        // Request insets to be applied
        ViewCompat.requestApplyInsets(itemView)
    }

    /**
     * Apply bottom-only rounded corners to the player item.
     */
    private fun applyBottomRoundedCorners() {
        val radius = itemView.context.resources.getDimension(R.dimen.vertical_player_bottom_corner_radius)

        root.clipToOutline = true
        root.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val w = view.width
                val h = view.height
                // Clip with rounded bottom corners only: the top corners lie above the view
                outline.setRoundRect(0, -radius.toInt(), w, h, radius)
            }
        }
    }

    /**
     * Inset the progress bar horizontally by a fraction of the item width on each side.
     * Applies to both the time bar (padding) and the CenterGrowProgressView (margins).
     */
    private fun applyProgressBarWidthPercent() {
        itemView.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val screenWidth = right - left
            // Zero-width layout passes are ignored.
            if (screenWidth <= 0) return@addOnLayoutChangeListener

            // Calculate padding to achieve: horizontal inset on each side
            val paddingHorizontal = (screenWidth * PROGRESS_BAR_HORIZONTAL_INSET_FRACTION).toInt()

            val timeBar = playerView.findViewById<DefaultTimeBar?>(
                androidx.media3.ui.R.id.exo_progress
            )
            // Values are written only when they differ; setting padding or layout params triggers
            // another layout pass that calls this listener again.
            if (timeBar != null && (timeBar.paddingLeft != paddingHorizontal || timeBar.paddingRight != paddingHorizontal)) {
                timeBar.setPadding(
                    paddingHorizontal,
                    timeBar.paddingTop,
                    paddingHorizontal,
                    timeBar.paddingBottom
                )
            }

            // CenterGrowProgressView loading indicator
            val bufferingBar = playerView.findViewById<CenterGrowProgressView?>(R.id.vertical_buffering_bar)
            (bufferingBar?.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                if (params.marginStart != paddingHorizontal || params.marginEnd != paddingHorizontal) {
                    params.marginStart = paddingHorizontal
                    params.marginEnd = paddingHorizontal
                    bufferingBar.layoutParams = params
                }
            }
        }
    }

    /**
     * Apply a subtle press scale animation (85%) to round control buttons.
     */
    private fun applyPressScaleAnimation(view: View) {
        // Pressed buttons scale to 0.85 over 120 ms and back on release or cancel.
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate()
                        .scaleX(0.85f)
                        .scaleY(0.85f)
                        .setDuration(120)
                        .start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(120)
                        .start()
                }
            }
            // Return false so the click listener still fires
            false
        }
    }

    private fun playbackStateLabel(state: Int): String {
        return when (state) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN($state)"
        }
    }

    private fun playWhenReadyChangeReasonLabel(reason: Int): String {
        return when (reason) {
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "USER_REQUEST"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "AUDIO_FOCUS_LOSS"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "AUDIO_BECOMING_NOISY"
            Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "REMOTE"
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "END_OF_MEDIA_ITEM"
            Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> "SUPPRESSED_TOO_LONG"
            else -> "UNKNOWN($reason)"
        }
    }

    private fun playbackSuppressionReasonLabel(reason: Int): String {
        return when (reason) {
            Player.PLAYBACK_SUPPRESSION_REASON_NONE -> "NONE"
            Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> "TRANSIENT_AUDIO_FOCUS_LOSS"
            Player.PLAYBACK_SUPPRESSION_REASON_UNSUITABLE_AUDIO_ROUTE -> "UNSUITABLE_AUDIO_ROUTE"
            else -> "UNKNOWN($reason)"
        }
    }

    /**
     * Returns only the pooled content player, never adPlayer.
     */
    private fun getPlayer(): ExoPlayer? {
        return exoPlayer
    }

    // ===== Collector Methods =====

    /**
     * Lazily initializes the analytics collector.
     * Called when playback starts so the config is fully available.
     */
    private fun initCollectorIfNeeded() {
        // Requires tracking enabled, a config, a non-ad item and a current player; otherwise no
        // collector is created and the tracking calls become no-ops.
        if (collector != null) return

        val reelItem = currentReelItem ?: return
        val msConfig = reelItem.msConfig
        if (msConfig?.trackEnable != true) return

        val config = reelItem.config ?: return
        if (reelItem.isAd) return

        val mid = config.MDSTRMPID
        val sid = config.MDSTRMSID
        val uid = config.MDSTRMUID
        val player = currentPlayer ?: return
        // Falls back to PRODUCTION when msConfig has no environment, and to msConfig.accountID
        // when config has no account.
        val environment = msConfig.environment ?: MediastreamPlayerConfig.Environment.PRODUCTION
        val app = itemView.context
        val account = config.account ?: msConfig.accountID

        collector = ReelsPlayerCollector(
            player,
            app,
            mid,
            sid,
            uid,
            account,
            reelItem.id,
            environment,
            playerPool.bandwidthMeter
        )
    }

    /**
     * Records a manual pause event and flushes the batch.
     */
    fun trackManualPause() {
        val reelItem = currentReelItem
        if (reelItem == null || reelItem.isAd || collector == null) return

        val position = currentPlayer?.currentPosition ?: 0L
        // A playing event and a pause event at the same position, then an immediate flush.
        collector?.addPlayingEvent(position)
        collector?.addPauseEvent(position)
        collector?.track()
    }

    /**
     * Releases and cleans up the analytics collector.
     * Flushes any pending tracks, stops the collector, and nullifies it.
     */
    private fun releaseCollector() {
        // Pending events are flushed before the collector stops and is released.
        collector?.let {
            it.track()
            it.stopCollector()
            it.release()
        }
        collector = null
        // Load-time tracking is reset so the next content reports its own load event.
        hasTrackedLoad = false
        lastPosition = 0L
        playerLoadTime = 0L
    }

    /**
     * Marks the start/end of a re-parenting move (see isReparenting).
     */
    fun setReparenting(enabled: Boolean) {
        isReparenting = enabled
    }

    override fun onViewAttachedToWindow(view: View) {
        isInView = true
        // A reparenting attach skips all setup; the player moved with the view.
        if (isReparenting) return
        // Force WindowInsets re-delivery for recycled holders.
        if (autoAdvanceOnEnd) {
            ViewCompat.requestApplyInsets(view)
        }
        // Ad items without a live ad player are set up again on attach.
        val reelItem = currentReelItem
        // The ad player is released on detach, so an ad item builds a new one when it is attached
        // again.
        if (reelItem?.isAd == true && adPlayer == null) {
            setupAdPlayer(reelItem)
            return
        }
        if (reelItem != null && mediaSource != null) {
            // Bound holder without a player: acquire one from the pool.
            if (exoPlayer == null && adPlayer == null) {
                pendingSetupAfterBind = false
                playerPool.acquirePlayer(bindingAdapterPosition) { player ->
                    setupPlayer(player)
                }
            }
        } else {
            // Unbound attach: defer to bindData once real content arrives.
            pendingSetupAfterBind = true
            Log.w(TAG, "onViewAttachedToWindow: position ${bindingAdapterPosition} attached unbound — deferring player setup to bindData")
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        if (isReparenting) {
            // Transient detach caused by re-parenting: the player moves with the view,
            // so none of the pause/release teardown below may run.
            autoHideRunnable?.let { itemView.removeCallbacks(it) }
            autoHideRunnable = null
            return
        }
        isInView = false
        // Drop any deferred setup request.
        pendingSetupAfterBind = false
        // Reset network-pause overlay interaction state.
        isPausedDueToNetwork = false

        // Both players are paused before their teardown.
        exoPlayer?.pause()
        adPlayer?.pause()
        // Release collector before handing off player to the pool.
        releaseCollector()
        // The collector was released just before because it was constructed with this player.
        releasePlayer(this.exoPlayer)
        releaseAdPlayer()
    }

    fun bindData(
        mediaSource: MediaSource,
        reelItem: ReelItem,
        isNetworkAvailable: Boolean = true
    ) {
        synchronized(bindLock) {
            // Incremented under bindLock. Deferred pre-draw work captures this value and drops
            // itself once a later bind has moved it on.
            val currentSequence = ++this.bindSequence

            // Store the MediaSource; setupPlayer injects it when a pooled player arrives.
            this.mediaSource = mediaSource

            val previousReelItem = currentReelItem
            // A null previous item counts as new content. A rebind with the same id keeps the
            // collector, like state, playback flags and overlay state.
            val isNewContent = previousReelItem?.id != reelItem.id
            if (isNewContent) {
                releaseCollector()
                bindStartTime = System.currentTimeMillis()
                // Fresh content; drop any prior overlay state.
                isPausedDueToNetwork = false
                adTerminalEventDispatched = false
                lockedEventEmitted = false
                pendingPlayRequestUponSetupPlayer = false
                // Reset like state from item data for new content.
                isLiked = reelItem.isLiked
                likeLoading?.isVisible = false
                likeIcon?.isVisible = true
                likeButton?.isClickable = true
                updateLikeIcon()
            }

            // Store the full ReelItem for click callbacks
            currentReelItem = reelItem

            if (isNewContent) {
                hasVideoStarted = false
                hasEverPlayed = false
                thumbnailView.isVisible = true
                setBufferingIndicator(true)
            }

            // Load thumbnail safely
            if (reelItem.thumbnail.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(reelItem.thumbnail)
                    .into(thumbnailView)
            }

            // Runs after currentReelItem is updated: bindTags reads the tag limit, and
            // toggleMetadataVisibility reads the item, through that field rather than the
            // parameter.
            bindContent(reelItem, currentSequence)

            // Reset auto-hide state for vertical mode on each new bind
            if (isNewContent && autoAdvanceOnEnd) {
                autoHideRunnable?.let { itemView.removeCallbacks(it) }
                autoHideRunnable = null
                contentOverlay.animate().cancel()
                contentOverlay.alpha = 0f
                contentOverlay.isVisible = false
                bottomGradient.animate().cancel()
                bottomGradient.alpha = 0f
                bottomGradient.isVisible = false
                setVerticalControlsVisible(false, animate = false)
                hideReplayIndicator()
                resetPipSeekFeedback()
                playPauseIndicator.animate().cancel()
                playPauseIndicator.alpha = 0f
                playPauseIndicator.isVisible = false
            }

            val progressBar = playerView.findViewById<DefaultTimeBar?>(
                androidx.media3.ui.R.id.exo_progress
            )
            if (autoAdvanceOnEnd) {
                // Vertical defaults: white played, semi-transparent background
                progressBar?.setPlayedColor(
                    ContextCompat.getColor(itemView.context, R.color.reels_progress_played)
                )
                progressBar?.setBufferedColor(
                    ContextCompat.getColor(itemView.context, R.color.reels_progress_background)
                )
                progressBar?.setUnplayedColor(
                    ContextCompat.getColor(itemView.context, R.color.reels_progress_background)
                )
            } else {
                // Non-vertical (fullscreen/cast): API-driven base_color with MediastreamPlayerCustomizer defaults
                MediastreamPlayerCustomizer.setupTimeBarColors(
                    progressBar,
                    reelItem.config?.player?.base_color,
                    Color.WHITE,
                    context = itemView.context
                )
            }

            if (!autoAdvanceOnEnd) {
                // An empty base color counts as absent. An unparseable one is dropped by
                // runCatching, leaving the bar's existing color.
                val baseColorStr = reelItem.config?.player?.base_color?.ifEmpty { null }
                val baseColor = baseColorStr?.let {
                    runCatching { Color.parseColor(it) }.getOrNull()
                }
                if (baseColor != null) {
                    playerView.findViewById<CenterGrowProgressView?>(R.id.vertical_buffering_bar)?.setFillColor(baseColor)
                }
            }

            // Regular video: attach media source directly
            if (!reelItem.isAd) {
                exoPlayer?.let { player ->
                    if (currentSequence == this.bindSequence && isNewContent) {
                        player.setMediaSource(mediaSource)
                        player.seekTo(0)
                        player.prepare()
                        // Only the active reel reports to the callbacks.
                        if (!isActiveReel) return@synchronized
                        if (reelItem.isLocked) {
                            // onLockedEpisode fires at most once per activation. The flag is
                            // cleared on new content and by setActive(false).
                            if (!lockedEventEmitted) {
                                lockedEventEmitted = true
                                callbacks?.forEach { it?.onLockedEpisode(reelItem.id) }
                            }
                            return@synchronized
                        }
                        // Start if network is on; else flag paused-due-to-network.
                        if (isNetworkAvailable) {
                            playerPool.play(player)
                        } else {
                            isPausedDueToNetwork = true
                        }
                    }
                }
                // Setup fallback for a holder that attached before it was bound.
                // Gated on isInView so a holder rebound while detached does not take a pooled player.
                if (pendingSetupAfterBind && isInView && exoPlayer == null && adPlayer == null) {
                    // Cleared before acquiring so a later bind does not request a second player
                    // while this acquire is pending.
                    pendingSetupAfterBind = false
                    playerPool.acquirePlayer(bindingAdapterPosition) { player ->
                        setupPlayer(player)
                    }
                }
                return@synchronized
            }

            // Ad video: clean up regular player, set up ad infrastructure
            setupAdPlayer(reelItem)
        }
    }

    private fun bindContent(item: ReelItem, currentSequence: Long) {
        if (item.isAd) {
            // Standardize for Ads
            titleText.isVisible = false
            descriptionText.isVisible = false
            dateText.isVisible = false
            tagsContainer.isVisible = false
            tagsContainer.removeAllViews()

            // Applied only when allowed and non-empty. A later LOADED event may replace it with
            // the ad's own title.
            val adTitle = if (item.showAdTitle && item.title.isNotEmpty()) item.title else ""
            val adDesc = if (item.showAdDescription && !item.description.isNullOrEmpty()) {
                item.description!!
            } else {
                ""
            }

            // Ensure container is in view if attached
            itemView.post { showAdOverlay(adTitle, adDesc) }
        } else {
            // Populate standardized layout elements
            titleText.text = item.title
            isDescriptionExpanded = false
            descriptionText.text = item.description
            // Collapsed height is 2 lines in vertical mode and 4 otherwise.
            descriptionText.maxLines = if (autoAdvanceOnEnd) 2 else 4
            // Collapsed by default: hide the Show Less label.
            if (autoAdvanceOnEnd) {
                descriptionCollapseLabel?.isVisible = false
                // Reset gradient to collapsed height
                bottomGradient.layoutParams.height = itemView.context.resources
                    .getDimensionPixelSize(R.dimen.vertical_bottom_gradient_height)
            }

            if (autoAdvanceOnEnd) {
                setupExpandableDescriptionVertical(item.description)
            } else {
                setupExpandableDescription(item.description, currentSequence)
            }

            contentDetailText?.let { tv ->
                if (!item.contentDetail.isNullOrEmpty()) {
                    tv.text = item.contentDetail
                    tv.isVisible = true
                } else {
                    tv.isVisible = false
                }
            }

            val formattedDate = formatDate(item.date)
            dateText.text = formattedDate

            bindTags(item.tags)
            hideAdOverlay()
        }

        // Ad items hide the content overlay; the ad overlay is used instead.
        contentOverlay.isVisible = !item.isAd

        // Like/heart button — show loading and notify callbacks
        likeButton?.setOnClickListener {
            if (!showLikeButton) return@setOnClickListener
            // Clicks stay disabled and the spinner replaces the icon until updateLikeState
            // re-enables them.
            likeButton?.isClickable = false
            likeIcon?.isVisible = false
            likeLoading?.isVisible = true
            // The request asks for the inverse of the current local state.
            val intendedLiked = !isLiked
            callbacks?.forEach {
                it?.onVerticalLike(item.id, intendedLiked, item.episodeId)
            }
        }

        // Share button — fire callback
        shareButton?.setOnClickListener {
            if (!showShareButton) return@setOnClickListener
            // Debounce: disable for 500ms to prevent rapid double-tap
            shareButton?.isClickable = false
            callbacks?.forEach {
                it?.onVerticalShare(item.id)
            }
            // The share button is re-enabled after 500 ms.
            shareButton?.postDelayed({ shareButton?.isClickable = true }, 500)
        }

        // Apply persistent metadata visibility state — never auto-show on bind.
        toggleMetadataVisibility(preferencesManager.isMetadataVisible)
    }

    private fun setupExpandableDescription(description: String?, currentSequence: Long) {
        if (description.isNullOrEmpty()) {
            descriptionText.setOnClickListener(null)
            return
        }
        
        // Ellipsizing is needed so the pre-draw pass can read the ellipsis position from the
        // layout.
        descriptionText.ellipsize = TextUtils.TruncateAt.END
        
        // Apply the read-more span once the text has been laid out
        androidx.core.view.OneShotPreDrawListener.add(descriptionText) {
            // Skip if the holder was rebound before the pre-draw fired
            if (bindSequence != currentSequence) {
                return@add
            }
            // The layout exists only after measuring, which is why this waits for the pre-draw
            // pass.
            applyReadMoreSpan(description)
        }

        descriptionText.setOnClickListener {
            isDescriptionExpanded = !isDescriptionExpanded
            
            val transition = androidx.transition.AutoTransition().apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
            androidx.transition.TransitionManager.beginDelayedTransition(contentOverlay, transition)
            
            if (isDescriptionExpanded) {
                descriptionText.ellipsize = null
                // Expanded shows up to 6 lines; collapsing returns to the 4 lines set at bind and
                // reapplies the span after the next layout.
                descriptionText.maxLines = 6
                descriptionText.text = description
            } else {
                descriptionText.ellipsize = TextUtils.TruncateAt.END
                descriptionText.maxLines = 4
                descriptionText.text = description // reset
                
                androidx.core.view.OneShotPreDrawListener.add(descriptionText) {
                    if (bindSequence != currentSequence) {
                        return@add
                    }
                    applyReadMoreSpan(description)
                }
            }
        }
    }

    private fun applyReadMoreSpan(fullText: String) {
        val layout = descriptionText.layout ?: return
        val lastLineIndex = layout.lineCount - 1
        // Empty text (no lines) or a last line that was not ellipsized gets no read-more, and the
        // click listener is removed so tapping text that already fits does nothing.
        if (lastLineIndex < 0 || layout.getEllipsisCount(lastLineIndex) == 0) {
            descriptionText.setOnClickListener(null)
            return
        }

        // getEllipsisStart is relative to the last line, so the line start is added to get an
        // index into the whole text.
        val startOfEllipsis = layout.getLineStart(lastLineIndex) + layout.getEllipsisStart(lastLineIndex)
        val readMoreText = itemView.context.getString(R.string.player_metadata_read_more)
        // Three characters before the ellipsis are dropped to make room for the appended "... "
        // and the read-more label. coerceAtLeast keeps a very early ellipsis from giving a
        // negative index. Example: an ellipsis starting at offset 120 keeps the first 117
        // characters.
        val safeEnd = (startOfEllipsis - 3).coerceAtLeast(0)
        val truncatedBase = fullText.substring(0, safeEnd)

        val builder = SpannableStringBuilder(truncatedBase)
        builder.append("... ")
        val spanStart = builder.length
        builder.append(readMoreText)
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            spanStart,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        descriptionText.ellipsize = null
        descriptionText.text = builder
    }

    /**
     * Vertical-mode description expander.
     *  - Measures whether the description overflows the 2-line collapsed cap using the
     *    same paint/width the TextView will use.
     *  - If it fits, shows the full text and installs no click/ellipsis — no false
     *    "read more".
     *  - If it overflows, shows 2 lines with "... READ MORE"; tapping expands to full
     *    text with a "Show Less" affordance; tapping again collapses back to 2 lines.
     */
    private fun setupExpandableDescriptionVertical(description: String?) {
        if (description.isNullOrEmpty()) {
            descriptionText.setOnClickListener(null)
            descriptionCollapseLabel?.setOnClickListener(null)
            return
        }

        // Render the collapsed text and check whether it needs read more
        val needsExpand = applyVerticalReadMoreSpan(description)

        if (!needsExpand) {
            // Doesn't need read more, disable everything and return
            descriptionText.setOnClickListener(null)
            descriptionCollapseLabel?.setOnClickListener(null)
            return
        }

        descriptionCollapseLabel?.text = itemView.context.getString(R.string.player_metadata_show_less)

        // One listener is shared by the text and the Show Less label, so either one toggles the
        // state.
        val toggle = View.OnClickListener {
            isDescriptionExpanded = !isDescriptionExpanded
            applyDescriptionExpandedState(description, animate = true)
        }
        descriptionText.setOnClickListener(toggle)
        descriptionCollapseLabel?.setOnClickListener(toggle)
    }

    /**
     * Applies the expanded/collapsed presentation: gradient height, collapse label
     * visibility, text + maxLines. Animated for the deliberate toggle; direct otherwise.
     */
    private fun applyDescriptionExpandedState(description: String, animate: Boolean = true) {
        if (animate) {
            val transition = androidx.transition.AutoTransition().apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
            // The transition runs on root rather than contentOverlay so the gradient's height
            // change animates too.
            androidx.transition.TransitionManager.beginDelayedTransition(root, transition)
        }
        // Grow the gradient with the expanded text so it stays covered; collapse restores it.
        bottomGradient.layoutParams.height = itemView.context.resources.getDimensionPixelSize(
            if (isDescriptionExpanded) R.dimen.vertical_bottom_gradient_expanded_height
            else R.dimen.vertical_bottom_gradient_height
        )
        bottomGradient.requestLayout()
        if (isDescriptionExpanded) {
            descriptionText.ellipsize = null
            // Unlimited lines; the scroll container, capped at 25% of screen height, scrolls the
            // excess.
            descriptionText.maxLines = Int.MAX_VALUE
            descriptionText.text = description
            descriptionCollapseLabel?.isVisible = true
        } else {
            descriptionText.maxLines = 2
            applyVerticalReadMoreSpan(description)
            descriptionCollapseLabel?.isVisible = false
        }
    }

    /** Collapses the description if it was expanded (no-op otherwise). */
    private fun collapseDescriptionIfExpanded() {
        if (!isDescriptionExpanded) return
        // Without a bound item, the expanded flag is left as it is.
        val text = currentReelItem?.description ?: return
        isDescriptionExpanded = false
        applyDescriptionExpandedState(text, animate = false)
    }

    /**
     * Renders the collapsed description (2 lines) and, if it overflows, replaces the
     * tail with "... READ MORE". Measures synchronously with the pixel width the
     * TextView will lay out at.
     *
     * @return true if the description overflows the collapsed window (read-more shown).
     */
    private fun applyVerticalReadMoreSpan(fullText: String): Boolean {
        val paint = descriptionText.paint

        // Content width = overlay width minus its horizontal padding. The overlay is
        // capped at 85% of the screen (CONTENT_OVERLAY_WIDTH_FRACTION).
        val horizontalPadding =
            (2 * itemView.context.resources.getDimension(R.dimen.vertical_metadata_padding_horizontal))
                .toInt()
        // The width comes from the screen rather than the view for the same reason. Example: a
        // 1080 px screen gives a 918 px overlay. If the padding dimension is 16 dp at density 3
        // (96 px for both sides), the content width is 822 px.
        val overlayWidth = (itemView.context.resources.displayMetrics.widthPixels *
            CONTENT_OVERLAY_WIDTH_FRACTION).toInt()
        val contentWidth = overlayWidth - horizontalPadding
        // If the padding is wider than the overlay, the full text is shown and no overflow is
        // reported, so no toggle gets installed.
        if (contentWidth <= 0) {
            descriptionText.ellipsize = null
            descriptionText.text = fullText
            return false
        }

        val collapsedMaxLines = 2
        // Measured with a StaticLayout rather than descriptionText.layout because this runs
        // synchronously during bind, before the TextView has been laid out at its final width.
        val fullLayout = StaticLayout.Builder
            .obtain(fullText, 0, fullText.length, paint, contentWidth)
            .build()
        val fullLineCount = fullLayout.lineCount

        if (fullLineCount <= collapsedMaxLines) {
            // Fits the 2-line window — show it all, no affordance, no click.
            descriptionText.ellipsize = null
            descriptionText.text = fullText
            return false
        }

        // Overflows. Trim the second line character by character until the text plus
        // "... READ MORE" fits the available width.
        val endLineIndex = collapsedMaxLines - 1
        val startOffset = fullLayout.getLineStart(endLineIndex)
        val endOffset = fullLayout.getLineEnd(endLineIndex)
        val readMoreSuffix = "... " + itemView.context.getString(R.string.player_metadata_read_more)
        val readMoreWidth = paint.measureText(readMoreSuffix)
        // If the suffix alone is wider than the content, targetWidth is negative. The loop below
        // then runs down to startOffset, leaving only the first line before the suffix.
        val targetWidth = contentWidth - readMoreWidth

        var bestOffset = endOffset
        // Walks back one character at a time and re-measures only the second line; the first line
        // is always kept whole.
        while (bestOffset > startOffset) {
            val lineWidth = paint.measureText(fullText, startOffset, bestOffset)
            if (lineWidth <= targetWidth) {
                break
            }
            bestOffset--
        }
        // Trim trailing whitespace before the suffix
        while (bestOffset > startOffset && fullText[bestOffset - 1].isWhitespace()) {
            bestOffset--
        }
        val truncatedBase = fullText.substring(0, bestOffset)

        val builder = SpannableStringBuilder(truncatedBase)
        builder.append("... ")
        val readMoreStart = builder.length
        builder.append(itemView.context.getString(R.string.player_metadata_read_more))
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            readMoreStart,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        descriptionText.ellipsize = null
        descriptionText.text = builder
        return true
    }

    private fun bindTags(tags: List<String>?) {
        tagsContainer.removeAllViews()

        if (tags.isNullOrEmpty()) {
            tagsContainer.isVisible = false
            return
        }

        tagsContainer.isVisible = true

        // Read dynamic tags limit from config, fallback to 10
        val maxAllowedTags = currentReelItem?.msConfig?.maxAllowedReelsTags ?: 10
        // A negative limit makes take throw IllegalArgumentException. Zero leaves the container
        // visible but empty.
        val displayTags = tags.take(maxAllowedTags)

        val context = itemView.context
        val paddingH = context.resources.getDimensionPixelSize(R.dimen.reels_tag_padding_horizontal)
        val paddingV = context.resources.getDimensionPixelSize(R.dimen.reels_tag_padding_vertical)
        val spacing = context.resources.getDimensionPixelSize(R.dimen.reels_tag_spacing)

        displayTags.forEach { tagText ->
            val tagView = TextView(context).apply {
                // Locale.ROOT keeps the uppercasing independent of the device language.
                text = tagText.uppercase(Locale.ROOT)
                setTextColor(ContextCompat.getColor(context, R.color.reels_tag_text))
                textSize = 12f
                typeface = Typeface.DEFAULT_BOLD
                background = ContextCompat.getDrawable(context, R.drawable.reels_tag_background)
                setPadding(paddingH, paddingV, paddingH, paddingV)
            }

            val layoutParams = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Only end and bottom margins are set, so tags are spaced from their neighbours
                // and wrapped rows without an outer gap.
                setMargins(0, 0, spacing, spacing)
            }

            tagsContainer.addView(tagView, layoutParams)
        }
    }

    /**
     * Play the current video if available.
     *
     * If called before the pool delivers a player, the play request is flagged so it
     * fires as soon as setupPlayer runs.
     */
    fun playIfPossible() {
        val reelItem = currentReelItem
        // Locked items never play; only the active reel reports onLockedEpisode, once.
        if (reelItem?.isLocked == true) {
            if (isActiveReel && !lockedEventEmitted) {
                lockedEventEmitted = true
                callbacks?.forEach {
                    it?.onLockedEpisode(reelItem.id)
                }
            }
            return
        }
        // If this holder has an ad item but no ad player yet, set it up first.
        if (reelItem?.isAd == true && adPlayer == null && isInView) {
            // Ad setup needs the holder in view; a detached ad holder neither builds a player nor
            // queues a play request.
            setupAdPlayer(reelItem)
            return
        }

        // The ad player takes precedence; the content player is not touched.
        adPlayer?.let {
            it.play()
            return
        }

        getPlayer()?.let { player ->
            // Restart from the beginning when the video has ended
            if (player.playbackState == Player.STATE_ENDED) {
                // Restarting from an ended state also removes the replay indicator.
                if (isShowingReplay) hideReplayIndicator()
                player.seekTo(0)
            }
            playerPool.play(player)
        }
        // The request is queued for setupPlayer when the pool has not delivered yet.
        if (getPlayer() == null && adPlayer == null) {
            pendingPlayRequestUponSetupPlayer = true
        }
    }

    /**
     * Release ad player if present.
     * Used when we need to clean up ad player while keeping the view.
     */
    fun releaseAdPlayerIfNeeded() {
        if (adPlayer != null) {
            releaseAdPlayer()
        }
    }

    fun pause() {
        exoPlayer?.pause()
        adPlayer?.pause()
    }

    fun setActive(active: Boolean) {
        isActiveReel = active
        if (!active) {
            // Clearing the flag lets onLockedEpisode fire again when this page becomes active
            // again.
            lockedEventEmitted = false
            // Cancel any pending vertical auto-hide when page is deactivated
            autoHideRunnable?.let { itemView.removeCallbacks(it) }
            autoHideRunnable = null
        }
    }

    /**
     * Pause due to lost network.
     * Idempotent: does nothing if already paused for this reason.
     */
    fun pauseDueToNetwork() {
        // Repeated calls are ignored until resumeAfterNetwork clears the flag.
        if (isPausedDueToNetwork) return
        isPausedDueToNetwork = true
        exoPlayer?.pause()
        adPlayer?.pause()
    }

    /**
     * Resume after regained network.
     * Only resumes when we paused due to network; never auto-plays if the user isn't on
     * this item.
     */
    fun resumeAfterNetwork() {
        if (!isPausedDueToNetwork) return
        // The flag is cleared even for an inactive reel, but only the active reel resumes
        // playback, and a locked one never does.
        isPausedDueToNetwork = false
        if (!isActiveReel || currentReelItem?.isLocked == true) return
        adPlayer?.let {
            it.play()
            return
        }
        getPlayer()?.let { player ->
            // Restart from the beginning when the video has ended
            if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
            playerPool.play(player)
        }
    }

    /**
     * Release the current player back to the pool.
     */
    private fun releasePlayer(player: ExoPlayer?) {
        // Only the player passed in is detached from playerListener. With null, the held player is
        // handed back below without removing the listener.
        player?.removeListener(playerListener)
        // Hand off the current attached player if none was explicitly passed in.
        playerPool.releasePlayer(bindingAdapterPosition, player ?: exoPlayer)
        exoPlayer = null
        currentPlayer = null
        playerView.player = null
        playerView.keepScreenOn = false
        hasVideoStarted = false
        hasEverPlayed = false
        // Back to the placeholder state, so the next player starts behind the thumbnail and
        // buffering indicator.
        thumbnailView.isVisible = true
        setBufferingIndicator(true)
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val reelItem = currentReelItem
            val player = currentPlayer
            Log.e(
                TAG, "[Reels Debug]" +
                        " onPlaybackStateChanged: itemid: ${reelItem?.id}, playbackState: $playbackState"
            )
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // Only before the first READY. Later rebuffers during playback do not bring
                    // the buffering indicator back.
                    if (!hasVideoStarted) {
                        setBufferingIndicator(true)
                    }
                    if (reelItem != null && !reelItem.isAd && collector != null) {
                        collector?.setBufferingInit(System.currentTimeMillis())
                    }
                    // Only the active reel reports to the callbacks.
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onBuffering() }
                    }
                }

                Player.STATE_READY -> {
                    // Ready: hide thumbnail and buffering indicator
                    thumbnailView.isVisible = false
                    setBufferingIndicator(false)
                    hasVideoStarted = true
                    // For ads, hide them again shortly after, once the ad content is on screen
                    if (reelItem?.isAd == true) {
                        val expectedItemId = reelItem.id
                        itemView.postDelayed({
                            // Skip if the holder was rebound to another item meanwhile
                            if (currentReelItem?.id == expectedItemId) {
                                thumbnailView.isVisible = false
                                setBufferingIndicator(false)
                            }
                        }, 100)
                    }
                    // Track player load time: first STATE_READY after load start (single-shot)
                    if (!hasTrackedLoad && reelItem != null && !reelItem.isAd && playerLoadTime == 0L) {
                        playerLoadTime = System.currentTimeMillis() - bindStartTime
                    }
                    // Only the active reel reports to the callbacks.
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onReady(); }
                    }
                }

                Player.STATE_ENDED -> {
                    // Content Boundary Events: contentEnd
                    if (reelItem != null && !reelItem.isAd && collector != null) {
                        val contentDuration = player?.duration ?: 0L
                        collector?.addPlayingEvent(contentDuration)
                        collector?.addContentEndEvent(contentDuration)
                        collector?.track()
                    }
                    // Only the active reel reports to the callbacks.
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onEnd() }
                    }
                    if (reelItem?.isAd == true) {
                        // Ad ended -> advance to next item
                        dispatchAdCompleteOnce("STATE_ENDED")
                    } else if (autoAdvanceOnEnd && isActiveReel) {
                        // The position is captured now. The callback is posted so it runs after
                        // this listener returns.
                        val position = bindingAdapterPosition
                        if (position != RecyclerView.NO_POSITION) {
                            itemView.post { onVideoEnd?.invoke(position) }
                        }
                    }
                }

                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val currentReel = currentReelItem

            if (currentReel?.isAd == false) {
                // Content only; ads get keepScreenOn from setupAdPlayer and lose it in
                // releaseAdPlayer.
                playerView.keepScreenOn = isPlaying
            }

            if (isPlaying) {
                thumbnailView.isVisible = false
                hasEverPlayed = true
                // Only the active reel reports to the callbacks.
                if (isActiveReel) {
                    callbacks?.forEach { it?.onPlay() }
                    // Playing: cancel the auto-hide timer, collapse the description and
                    // fade the metadata out.
                    if (autoAdvanceOnEnd) {
                        autoHideRunnable?.let { itemView.removeCallbacks(it) }
                        autoHideRunnable = null
                        collapseDescriptionIfExpanded()
                        hideMetadataAnimated()
                    }
                }
            } else {
                // Only the active reel reports to the callbacks.
                if (isActiveReel) {
                    callbacks?.forEach { it?.onPause() }
                    if (autoAdvanceOnEnd) {
                        // Paused by the user after playback started: show metadata instantly.
                        val player = currentPlayer
                        // Requires hasEverPlayed and playWhenReady == false. Initial loading and
                        // buffering stalls, where playWhenReady stays true, therefore do not pop
                        // the metadata.
                        if (player != null && !player.playWhenReady && hasEverPlayed) {
                            autoHideRunnable?.let { itemView.removeCallbacks(it) }
                            autoHideRunnable = null
                            showMetadata()
                        }
                    }
                }
            }
            // Vertical: update the play/pause button icon to match current state.
            if (autoAdvanceOnEnd && playPauseIndicator.alpha > 0f) {
                updatePlayPauseButton()
            }

            // ===== Reels Collector: playback state change tracking =====
            // Regular video items only
            if (currentReel != null && !currentReel.isAd && isPlaying) {
                // The collector is created on the first isPlaying=true, when currentPlayer and the
                // item config are both available.
                initCollectorIfNeeded()
                collector?.let { c ->
                    val currentPos = currentPlayer?.currentPosition ?: 0L
                    // Player load time event: fired once before first play event
                    if (!hasTrackedLoad && playerLoadTime > 0) {
                        c.addPlayerLoadEvent(playerLoadTime)
                        hasTrackedLoad = true
                    }
                    c.addPlayEvent(currentPos)
                    c.startCollector()
                }
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Video render info
            val currentVideoWidth = videoSize.width
            val currentVideoHeight = videoSize.height
            // A real frame size is the earliest sign of rendered video, so the placeholder is
            // dropped here as well as on READY.
            if (currentVideoWidth > 0 && currentVideoHeight > 0) {
                thumbnailView.isVisible = false
                setBufferingIndicator(false)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "Player error at position ${bindingAdapterPosition}: ${error.message}", error)
            // Only the active reel reports to the callbacks.
            if (isActiveReel) {
                val reelItem = currentReelItem
                if (reelItem?.isAd == true) {
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null
                    val sourceError = error as? ExoPlaybackException
                    val isSourceError = sourceError?.type == ExoPlaybackException.TYPE_SOURCE
                    if (isSourceError) {
                        Log.e(TAG, "[Reels Ad] Ad source error at position ${bindingAdapterPosition}: ${error.message} — pausing, swiping next, reloading ad for return")
                        adPlayer?.pause()
                        // reloadAd rebuilds the loader and source and sets playWhenReady to true.
                        // The next line must come after it to keep the rebuilt ad paused until the
                        // page is shown again.
                        reloadAd()
                        adPlayer?.playWhenReady = false
                        // Reported as a completion rather than a failure, so the pager advances
                        // while the reloaded ad waits for a return to this page.
                        dispatchAdCompleteOnce("SOURCE_ERROR")
                    } else {
                        Log.e(TAG, "[Reels Ad] Ad player error at position ${bindingAdapterPosition}: ${error.message} — removing ad slot")
                        // Any non-source ad player error is reported through onAdFailed instead.
                        dispatchAdFailedOnce("PLAYER_ERROR")
                    }
                } else {
                    // Regular content error
                    callbacks?.forEach {
                        it?.onError(error.message ?: "Unknown playback error")
                    }

                    // Build the error details as JSON
                    try {
                        val errorJson = JSONObject().apply {
                            put("errorCode", error.errorCode)
                            put("message", error.message ?: "Unknown error")
                            put("cause", error.cause?.message ?: "Unknown cause")
                            put("position", bindingAdapterPosition)
                        }
                        // Pass the JSON error through onPlaybackErrors
                        callbacks?.forEach { it?.onPlaybackErrors(errorJson) }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error creating error JSON", e)
                    }

                    // Move to the next reel on error through onError.
                    itemView.postDelayed({
                        Log.w(TAG, "Auto-swiping to next reel due to error")
                        onError?.invoke(bindingAdapterPosition)
                    }, 1500) // Small delay to let user see error state
                }
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Content Boundary Events: seek and loop/discontinuity
            val reelItem = currentReelItem
            if (reelItem != null && !reelItem.isAd && collector != null) {
                when (reason) {
                    Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                        val contentDuration = currentPlayer?.duration ?: 0L
                        // A wrap from within the last second to within the first second counts as
                        // a loop. Example: with a duration of 30000 ms, old 29500 and new 200
                        // qualify. Non-vertical content uses REPEAT_MODE_ALL and loops here
                        // instead of reaching STATE_ENDED, so this is where its content end is
                        // recorded.
                        if (contentDuration > 0
                            && oldPosition.positionMs > contentDuration - 1000
                            && newPosition.positionMs < 1000
                        ) {
                            // Loop: record the end of the previous pass and a new play from 0
                            collector?.addPlayingEvent(contentDuration)
                            collector?.addContentEndEvent(contentDuration)
                            collector?.addPlayEvent(0)
                            collector?.track()
                        }
                    }
                    Player.DISCONTINUITY_REASON_SEEK -> {
                        // Track seek: record playing time up to the old position, then the seek
                        collector?.addPlayingEvent(oldPosition.positionMs)
                        collector?.addSeekEvent(newPosition.positionMs, oldPosition.positionMs)
                    }
                }
            }
            lastPosition = newPosition.positionMs
        }
    }

    /**
     * Bind a pooled player to this holder and prepare it with the bound media source.
     */
    private fun setupPlayer(player: ExoPlayer) {
        synchronized(bindLock) {
            // Ad items use their own player: hand the pooled one back.
            if (currentReelItem?.isAd == true || adPlayer != null) {
                playerPool.releasePlayer(bindingAdapterPosition, player)
                return
            }

            // If the holder was already detached when acquirePlayer delivered, drop the player back into the pool.
            if (!isInView) {
                // releasePlayer also clears exoPlayer and currentPlayer and shows the thumbnail
                // again.
                releasePlayer(player)
                return
            }

            val source = mediaSource
            if (source == null) {
                // Bound content hasn't arrived yet. Hand the player back to the pool and
                // flag setup for bindData.
                Log.w(TAG, "setupPlayer: position ${bindingAdapterPosition} has no bound media source — returning player to pool")
                // The flag lets bindData acquire a player again once a media source is bound.
                pendingSetupAfterBind = true
                playerPool.releasePlayer(bindingAdapterPosition, player)
                return
            }

            // Swap if a different player instance arrives while one is held.
            if (player !== exoPlayer) {
                // This must run before the new player is stored, because releasePlayer nulls
                // exoPlayer and currentPlayer.
                releasePlayer(exoPlayer)
            }

            // Attach listener and repeat mode.
            player.addListener(playerListener)
            // Vertical mode plays once so STATE_ENDED can trigger onVideoEnd; other modes loop.
            player.repeatMode = if (autoAdvanceOnEnd) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ALL
            player.setMediaSource(source)

            player.seekTo(player.currentPosition)
            exoPlayer = player
            currentPlayer = player
            player.prepare()
            playerView.player = player
            playerView.showController()

            // This must come after currentPlayer is assigned, since the volume is applied to
            // currentPlayer.
            applyGlobalMuteState()
            // Deliver a deferred play request queued by playIfPossible if it arrived before this attach.
            if (pendingPlayRequestUponSetupPlayer) {
                // The play request is cleared after playing so a queued request fires only once.
                playerPool.play(player)
                pendingPlayRequestUponSetupPlayer = false
            }
        }
    }

    /**
     * Create AdErrorListener for ad playback errors.
     * Notify external observer + dispatch ad failure.
     * Only the active reel reports to the callbacks.
     */
    private fun createAdErrorListener(): AdErrorListener {
        return AdErrorListener { event ->
            // Block late/stale ad errors after parent has gone invisible.
            if (!isInView) return@AdErrorListener
            reloadAdRunnable?.let { itemView.removeCallbacks(it) }
            reloadAdRunnable = null
            if (isActiveReel) {
                callbacks?.forEach { it?.onAdErrorEvent(event.error) }
            }
            Log.e(TAG, "[Reels Ad] Ad error at position ${bindingAdapterPosition}: ${event.error?.message} — removing ad slot")
            dispatchAdFailedOnce("AD_ERROR_EVENT")
        }
    }

    /**
     * Create AdEventListener for IMA ad events.
     * Handle ad overlays + dispatch complete-advance on completion or skip.
     * Only the active reel reports to the callbacks.
     */
    private fun createAdEventListener(): AdEventListener {
        return AdEventListener { adEvent ->
            // Block late callbacks after parent has gone invisible.
            if (!isInView) return@AdEventListener

            // Don't log the frequent AD_PROGRESS events
            if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                Log.w(TAG, "[Reels Ad] IMA event at position ${bindingAdapterPosition}: ${adEvent.type}")
            }
            // Forward ad events to external listener.
            if (isActiveReel && adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                // AD_PROGRESS is filtered from both logging and callbacks because it fires
                // continuously.
                callbacks?.forEach { it?.onAdEvents(adEvent.type) }
            }

            when (adEvent.type) {
                AdEvent.AdEventType.LOADED -> {
                    try {
                        val ad = adEvent.ad ?: return@AdEventListener
                        val currentReel = currentReelItem
                        if (currentReel == null || !currentReel.isAd) return@AdEventListener
                        Log.w(TAG, "[Reels Ad] Ad LOADED at position ${bindingAdapterPosition}, title=${ad.title?.take(30)}")

                        val finalTitle = if (currentReel.showAdTitle) {
                            // The ad's own title is preferred; blank or missing falls back to the
                            // reel item's title.
                            ad.title?.takeIf { it.isNotBlank() } ?: currentReel.title
                        } else ""
                        val finalDesc = if (currentReel.showAdDescription) {
                            ad.description?.takeIf { it.isNotBlank() } ?: currentReel.description ?: ""
                        } else ""

                        itemView.post {
                            showAdOverlay(finalTitle, finalDesc)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "[Reels Ad] Error handling ad LOADED event: ${e.message}")
                    }
                }
                AdEvent.AdEventType.ALL_ADS_COMPLETED,
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    Log.w(TAG, "[Reels Ad] Ad complete at position ${bindingAdapterPosition} -> swipe next")
                    // Cancel any pending retry — stale retries must die with the slot.
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null
                    dispatchAdCompleteOnce(adEvent.type.name)
                }
                AdEvent.AdEventType.SKIPPED -> {
                    // A skipped ad advances like a completed one.
                    Log.w(TAG, "[Reels Ad] Ad skipped at position ${bindingAdapterPosition} -> swipe next")
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null
                    dispatchAdCompleteOnce("SKIPPED")
                }
                AdEvent.AdEventType.TAPPED -> {
                    // Route ad taps through the normal tap handling.
                    Log.w(TAG, "[Reels Ad] Ad TAPPED at position ${bindingAdapterPosition}")
                    handleTap()
                }
                else -> {
                    // Other events are logged but don't trigger advance
                }
            }
        }
    }

    /**
     * Show ad overlay with title and description.
     * Creates ad overlay views if needed.
     */
    private fun showAdOverlay(title: String?, description: String?) {
        try {
            // The overlay is built once, added to root and reused for later ads; hideAdOverlay
            // only hides it.
            if (adOverlayContainer == null) {
                // Create ad overlay container.
                adOverlayContainer = LinearLayout(itemView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(16))
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }
                }

                // Create ad title view
                adTitleView = TextView(itemView.context).apply {
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    typeface = Typeface.DEFAULT_BOLD
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                }

                // Create ad description view
                adDescriptionView = TextView(itemView.context).apply {
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                    setPadding(0, dpToPx(8), 0, 0)
                }

                adOverlayContainer?.addView(adTitleView)
                adOverlayContainer?.addView(adDescriptionView)

                root.addView(adOverlayContainer)
            }

            // Update content and handle empty strings individually
            val hasTitle = !title.isNullOrBlank()
            val hasDescription = !description.isNullOrBlank()

            adTitleView?.apply {
                text = title
                isVisible = hasTitle
            }

            adDescriptionView?.apply {
                text = description
                isVisible = hasDescription
            }

            adOverlayContainer?.apply {
                // Ads are content and must respect the metadata toggle.
                // Visible only when metadata is on and there is a title or description.
                isVisible = preferencesManager.isMetadataVisible && (hasTitle || hasDescription)
                // It is brought to front so it draws above the PlayerView, which was in root
                // before it.
                bringToFront()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error showing ad overlay: ${e.message}")
        }
    }

    /**
     * Hide ad overlay.
     * Keep views for reuse, just hide them.
     */
    private fun hideAdOverlay() {
        try {
            adOverlayContainer?.isVisible = false
        } catch (e: Exception) {
            Log.e("AdOverlay", "Error hiding ad overlay: ${e.message}")
        }
    }

    /**
     * Convert dp to pixels.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * itemView.context.resources.displayMetrics.density).toInt()
    }

    /**
     * Format date string from ISO format (yyyy-MM-dd'T'HH:mm:ss, UTC) to MM-dd-yyyy.
     */
    private fun formatDate(dateString: String?): String? {
        // null makes toggleMetadataVisibility hide dateText. An unparseable string is shown as is.
        if (dateString.isNullOrEmpty()) {
            return null
        }

        return try {
            // The input is parsed as UTC, but the output format uses the device's default time
            // zone, so the calendar day can shift. parse(String) may ignore trailing text after
            // the seconds.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val date = inputFormat.parse(dateString)

            val outputFormat = SimpleDateFormat("MM-dd-yyyy", Locale.US)
            date?.let { outputFormat.format(it) } ?: dateString
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing date: $dateString", e)
            dateString // Fallback to original
        }
    }

    /**
     * Rebuild the ads loader and media source for the stored ad media item and
     * re-attach it to the existing adPlayer.
     */
    private fun reloadAd() {
        // Needs both a live ad player and a stored media item; otherwise nothing is rebuilt.
        val player = adPlayer ?: return
        val mediaItem = currentAdMediaItem ?: return
        Log.w(TAG, "[Reels Ad] reloadAd at position ${bindingAdapterPosition}")

        try {
            // New loader = fresh request
            imaAdsLoader?.release()
            val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
            ppid?.let { imaSdkSettings.ppid = it }
            imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
                .setAdUiElements(emptySet<UiElement>())
                .setImaSdkSettings(imaSdkSettings)
                .setAdMediaMimeTypes(Util.AD_MEDIA_MIME_TYPES)
                .setAdEventListener(createAdEventListener())
                .setAdErrorListener(createAdErrorListener())
                .build()

            // Build a NEW MediaSource factory
            val mediaSourceFactory = DefaultMediaSourceFactory(itemView.context)
                .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
                .setLocalAdInsertionComponents({ _ -> imaAdsLoader }, playerView)

            // Re-attach to the SAME adPlayer (no listener re-registration needed)
            player.stop() // 1. Clear previous ad state (only this holder's ad player)
            player.setMediaSource(mediaSourceFactory.createMediaSource(mediaItem)) // 2. Inject the new media source
            imaAdsLoader?.setPlayer(player) // 3. Wire loader to player
            player.prepare()

            // Re-apply the user's mute preference.
            applyGlobalMuteState()

            // Force-resume playback: after stop() + setMediaSource() the player would
            // otherwise stay paused once ready.
            player.playWhenReady = true
            Log.w(TAG, "[Reels Ad] reloadAd ok at position ${bindingAdapterPosition}")
        } catch (e: Exception) {
            Log.e(TAG, "[Reels Ad] reloadAd failed at position ${bindingAdapterPosition}", e)
        }
    }

    /**
     * Set up ad player for the ad item.
     * Creates separate ad player infrastructure.
     */
    private fun setupAdPlayer(reelItem: ReelItem) {
        Log.w(TAG, "[Reels Ad] setupAdPlayer at position ${bindingAdapterPosition}")
        // Cancel any pending retry from the old media item
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null
        // New ad item = fresh guard (clean-slate for onAdComplete dispatch)
        adTerminalEventDispatched = false
        // Clean up any existing ad player and regular player
        releaseAdPlayer()
        // releasePlayer shows the thumbnail and buffering indicator again, so the ad-specific
        // hiding below must come after it.
        releasePlayer(this.exoPlayer)

        // Hide thumbnail and buffering indicator for the ad immediately
        thumbnailView.isVisible = false
        setBufferingIndicator(false)

        // Store ad media item
        currentAdMediaItem = reelItem.mediaItem

        // Create ad loading infrastructure
        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        ppid?.let { imaSdkSettings.ppid = it }
        imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
            .setAdUiElements(emptySet<UiElement>())
            .setImaSdkSettings(imaSdkSettings)
            .setAdMediaMimeTypes(Util.AD_MEDIA_MIME_TYPES)
            .setAdEventListener(createAdEventListener())
            .setAdErrorListener(createAdErrorListener()).build()

        val adsSource = DefaultMediaSourceFactory(itemView.context)
            .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
            .setLocalAdInsertionComponents({ _ -> imaAdsLoader }, playerView)
        adMediaSourceFactory = adsSource
        adPlayer = ExoPlayer.Builder(itemView.context)
            .setMediaSourceFactory(adsSource)
            .build()

        // The ad player is built fresh for each ad item and never taken from the pool.
        // releaseAdPlayer releases it outright.
        adPlayer?.let { player ->
            playerView.useController = true
            playerView.controllerAutoShow = false
            playerView.resizeMode = if (autoAdvanceOnEnd) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else AspectRatioFrameLayout.RESIZE_MODE_FIT
            playerView.controllerHideOnTouch = false
            playerView.visibility = View.VISIBLE
            playerView.keepScreenOn = true

            // Register listener before preparing so state changes (e.g., BUFFERING) are seen
            try {
                player.addListener(playerListener)
                player.repeatMode = Player.REPEAT_MODE_OFF
                playerView.setPlayer(player)
                currentPlayer = player
                player.setMediaSource(adsSource.createMediaSource(reelItem.mediaItem))
                // Wire the ads loader to the player after the media source is set.
                imaAdsLoader?.setPlayer(player)
                player.prepare()
                // Same as setupPlayer: apply mute before play.
                applyGlobalMuteState()
                // Force a relayout once attached.
                playerView.post {
                    playerView.requestLayout()
                    playerView.invalidate()
                }
                // Plays only when visible and active. Otherwise playIfPossible later plays
                // adPlayer directly.
                if (isInView && isActiveReel) {
                    player.playWhenReady = true
                    pendingPlayRequestUponSetupPlayer = false
                } else {
                    // Not visible/active yet; play once playIfPossible is called.
                    pendingPlayRequestUponSetupPlayer = true
                }
            } catch (e: Exception) {
                // The listener is removed before rethrowing so a half-built player stops reporting
                // to this holder.
                player.removeListener(playerListener)
                Log.e(TAG, "Failed to setup ad player", e)
                throw e
            }
        }
    }

    /**
     * Release ad player and its resources.
     */
    private fun releaseAdPlayer() {
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null
        hideAdOverlay()
        playerView.keepScreenOn = false
        adPlayer?.removeListener(playerListener)
        // The ad player is released, not returned to the pool.
        adPlayer?.release()
        adPlayer = null
        imaAdsLoader?.release()
        imaAdsLoader = null
        currentAdMediaItem = null
        adMediaSourceFactory = null
        adTerminalEventDispatched = false
    }

    /**
     * Dispatches onAdComplete at most once per ad item.
     * Called on:
     *
     * 1. ALL_ADS_COMPLETED / CONTENT_RESUME_REQUESTED — IMA signals end of break
     * 2. SKIPPED — the ad was skipped
     * 3. STATE_ENDED — ExoPlayer finished playing the ad media source
     * 4. SOURCE_ERROR — ad source failed
     *
     * The guard (adTerminalEventDispatched + NO_POSITION check) ensures that
     * even if multiple events fire close together, only the first dispatch advances.
     */
    private fun dispatchAdCompleteOnce(source: String) {
        val reelItem = currentReelItem ?: return
        if (!reelItem.isAd) return
        // adTerminalEventDispatched is shared with dispatchAdFailedOnce, so only one terminal
        // event is reported per ad item. It is reset in setupAdPlayer, releaseAdPlayer and on new
        // content.
        if (adTerminalEventDispatched) {
            Log.w(TAG, "[Reels Ad] Ignoring duplicate ad complete for ${reelItem.id}, reason=$source")
            return
        }
        val position = bindingAdapterPosition
        // A NO_POSITION return does not set the flag, so a later terminal event can still
        // dispatch.
        if (position == RecyclerView.NO_POSITION) {
            Log.w(TAG, "[Reels Ad] Ignoring ad complete with NO_POSITION, reason=$source")
            return
        }
        adTerminalEventDispatched = true
        onAdComplete?.invoke(position, reelItem.id)
    }

    /** Same guarded-once shape as dispatchAdCompleteOnce but for ad failures. */
    private fun dispatchAdFailedOnce(source: String) {
        val reelItem = currentReelItem ?: return
        if (!reelItem.isAd) return
        if (adTerminalEventDispatched) {
            Log.w(TAG, "[Reels Ad] Ignoring duplicate ad failure for ${reelItem.id}, reason=$source")
            return
        }
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            Log.w(TAG, "[Reels Ad] Ignoring ad failure with NO_POSITION, reason=$source")
            return
        }
        // Setting the flag here also blocks any later completion for the same ad.
        adTerminalEventDispatched = true
        onAdFailed?.invoke(position, reelItem.id)
    }

    /**
     * Update mute icon based on current state.
     */
    fun updateMuteIcon(isMuted: Boolean) {
        this.isMuted = isMuted
        val iconRes = if (isMuted) {
            R.drawable.ic_reels_volume_off
        } else {
            R.drawable.ic_reels_volume_on
        }
        muteIcon.setImageResource(iconRes)
    }

    /**
     * Update visibility icon based on current metadata visibility state.
     */
    fun updateVisibilityIcon(isVisible: Boolean) {
        val iconRes = if (isVisible) {
            R.drawable.ic_visibility_on
        } else {
            R.drawable.ic_visibility_off
        }
        visibilityIcon.setImageResource(iconRes)
    }

    /**
     * Toggle visibility of metadata overlays (title, description, date, tags, ad overlay).
     */
    fun toggleMetadataVisibility(isVisible: Boolean) {
        val reelItem = currentReelItem

        titleText.isVisible = isVisible && !reelItem?.title.isNullOrEmpty()
        descriptionText.isVisible = isVisible && !reelItem?.description.isNullOrEmpty()
        dateText.isVisible = isVisible && formatDate(reelItem?.date) != null
        tagsContainer.isVisible = isVisible && !reelItem?.tags.isNullOrEmpty()

        // Ads are content and must respect the metadata toggle.
        if (reelItem?.isAd == true) {
            // The ad overlay reuses the child visibility set by showAdOverlay to decide whether
            // there is anything to show.
            val hasMetadata = (adTitleView?.isVisible == true) || (adDescriptionView?.isVisible == true)
            adOverlayContainer?.isVisible = isVisible && hasMetadata
        }
    }

    /**
     * Apply global mute state from preferences.
     */
    private fun applyGlobalMuteState() {
        // currentPlayer covers both the content and the ad player. With none, only the icon is
        // updated.
        currentPlayer?.volume = if (preferencesManager.isMuted) 0f else 1f
        updateMuteIcon(preferencesManager.isMuted)
    }

    /**
     * Show animated play/pause indicator.
     * Fades in and out over 600ms when playback state changes.
     * In vertical mode, only swaps the button icon without a fade.
     */
    fun showPlayPauseIndicator(isPlaying: Boolean) {
        // Vertical mode only swaps the icon; the fade is for the other mode.
        if (autoAdvanceOnEnd) {
            // vertical: instant swap, no fade
            updatePlayPauseButton()
            return
        }

        val iconRes = if (isPlaying) {
            R.drawable.ic_reels_play
        } else {
            R.drawable.ic_reels_pause
        }
        playPauseIndicator.setImageResource(iconRes)

        // Cancel any existing animation
        playPauseAnimator?.cancel()

        // Reset alpha before animation
        playPauseIndicator.alpha = 0f

        // Create fade in-hold-fade out animation (600ms total)
        playPauseAnimator = ObjectAnimator.ofFloat(
            playPauseIndicator,
            "alpha",
            0f, 1f, 1f, 0f // Fade in, hold, fade out
        ).apply {
            // Four keyframes over 600 ms: about 200 ms fade in, 200 ms hold and 200 ms fade out.
            duration = 600
            start()
        }
    }

    companion object {
        private const val TAG = "ReelsV2ViewPagerMediaHolder"
        private const val AUTO_HIDE_DELAY_MS = 2000L

        // PiP seek-feedback pop tunables.
        private const val PIP_SEEK_IN_DURATION_MS = 140L
        private const val PIP_SEEK_HOLD_MS = 260L
        private const val PIP_SEEK_OUT_DURATION_MS = 200L
        private const val PIP_SEEK_START_SCALE = 0.7f
        private const val PIP_SEEK_OVERSHOOT_TENSION = 2.0f

        // Fraction of the item width that each progress bar is inset on the
        // left and right sides (0.05 -> 90% bar width).
        private const val PROGRESS_BAR_HORIZONTAL_INSET_FRACTION = 0.05f

        // Fraction of the screen height that the expanded description may occupy
        // before its own NestedScrollView scrolls
        private const val DESCRIPTION_EXPANDED_MAX_HEIGHT_FRACTION = 0.25f

        // Fraction of screen width that content overlay may occupy, capping
        // long-text widths. 0.85 → 85% width.
        private const val CONTENT_OVERLAY_WIDTH_FRACTION = 0.85f
    }
}
