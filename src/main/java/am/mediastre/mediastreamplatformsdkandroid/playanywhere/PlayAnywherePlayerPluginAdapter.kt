package am.mediastre.mediastreamplatformsdkandroid.playanywhere

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import tv.easelive.easelivesdk.model.PlayerState
import tv.easelive.easelivesdk.player.PlayerPluginBase

/**
 * Adapts an existing Media3 [ExoPlayer] to the SDK's [PlayerPluginBase].
 *
 * Commands from the SDK (play/pause/seek/volume/mute/speed) are forwarded to the
 * attached player, and the player's state, volume, speed and time are reported
 * back to the SDK.
 *
 * Times are reported in the window's absolute clock (`windowStartTime` +
 * playback position).
 */
@OptIn(UnstableApi::class)
class PlayAnywherePlayerPluginAdapter(
    context: Context,
    private val playerView: PlayerView?
) : PlayerPluginBase(context) {

    private var player: ExoPlayer? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var timeTicker: Runnable? = null
    private val window = Timeline.Window()

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) = emitState()
        override fun onPlaybackStateChanged(playbackState: Int) = emitState()
        override fun onVolumeChanged(volume: Float) {
            onVolumeChanged((volume * 100).toInt())
            // Mute is reported whenever volume reaches 0, matching setMute(), which mutes by
            // setting volume to 0.
            onMuteChanged(volume <= 0f)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) =
            onSpeedChanged(playbackParameters.speed)
    }

    /** Bind the host app's player so SDK commands drive it. */
    fun attach(exoPlayer: ExoPlayer) {
        // Re-attaching the same player is a no-op, so its listener is not added twice and
        // onReady() is not reported again.
        if (player === exoPlayer) return
        // Drops the previous player's listener and ticker before binding, so only one player ever
        // reports.
        detach()
        player = exoPlayer
        exoPlayer.addListener(playerListener)
        onReady()
        emitState()
        startTimeTicker()
    }

    /** Unbind the player, stop ticking, and remove listeners. */
    fun detach() {
        stopTimeTicker()
        player?.removeListener(playerListener)
        player = null
    }

    private fun emitState() {
        val p = player ?: return
        val state = when {
            // Checked before isPlaying, so buffering is reported as BUFFERING; ENDED and IDLE fall
            // through to PAUSED.
            p.playbackState == Player.STATE_BUFFERING -> PlayerState.BUFFERING
            p.isPlaying -> PlayerState.PLAYING
            else -> PlayerState.PAUSED
        }
        onState(state)
    }

    // ExoPlayer does not push a time callback, so poll on a fixed cadence.
    private fun startTimeTicker() {
        stopTimeTicker()
        val runnable = object : Runnable {
            override fun run() {
                emitTime()
                // Re-posts itself every second until stopTimeTicker() removes it; the first emit
                // is immediate.
                mainHandler.postDelayed(this, 1000L)
            }
        }
        timeTicker = runnable
        mainHandler.post(runnable)
    }

    private fun stopTimeTicker() {
        timeTicker?.let { mainHandler.removeCallbacks(it) }
        timeTicker = null
    }

    /** Absolute window start time; [C.TIME_UNSET] when the timeline is empty or the time is unknown. */
    private fun currentWindowStartTimeMs(p: ExoPlayer): Long {
        val tl = p.currentTimeline
        if (tl.isEmpty) return C.TIME_UNSET
        // Reuses one Window instance per call; windowStartTimeMs can itself be TIME_UNSET.
        return tl.getWindow(p.currentMediaItemIndex, window).windowStartTimeMs
    }

    private fun emitTime() {
        val p = player ?: return
        val wstMs = currentWindowStartTimeMs(p)
        if (wstMs == C.TIME_UNSET) return
        // For example, window start 1_700_000_000_000 plus position 30_000 reports
        // 1_700_000_030_000.
        onTime(wstMs + p.contentPosition)
    }

    override fun setTime(time: Long) {
        val p = player ?: return
        val wstMs = currentWindowStartTimeMs(p)
        if (wstMs == C.TIME_UNSET) return
        val duration = p.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
        // Converts absolute time back to a position clamped to 0..duration; for example, wst +
        // 90_000 with duration 60_000 seeks to 60_000.
        p.seekTo((time - wstMs).coerceIn(0L, duration))
    }

    override fun setState(state: PlayerState) {
        val p = player ?: return
        when (state) {
            PlayerState.PLAYING -> p.play()
            // STOPPED only pauses; the player is not stopped or released.
            PlayerState.PAUSED, PlayerState.STOPPED -> p.pause()
            else -> Unit
        }
    }

    override fun setControllerVisible(visible: Boolean) {
        if (visible) playerView?.showController() else playerView?.hideController()
    }

    private var lastNonZeroVolume = 1f

    override fun setVolume(volume: Int) {
        // SDK passes 0..100; Media3 expects 0f..1f.
        val linear = (volume / 100f).coerceIn(0f, 1f)
        // Volume 0 keeps the last audible level, so unmuting restores it.
        if (linear > 0f) lastNonZeroVolume = linear
        player?.volume = linear
    }

    override fun setMute(mute: Boolean) {
        val p = player ?: return
        if (mute) {
            // Already at 0 keeps the earlier saved level; it starts at 1f.
            if (p.volume > 0f) lastNonZeroVolume = p.volume
            p.volume = 0f
        } else {
            p.volume = lastNonZeroVolume
        }
    }

    override fun setSpeed(speed: Float) {
        player?.setPlaybackSpeed(speed)
    }
}
