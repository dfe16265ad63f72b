package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.BandwidthMeter

import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import org.json.JSONArray
import org.json.JSONObject

/**
 * Analytics of one reel. Each add*Event queues a JSON event (type, position in ms, time, the
 * media's ids); [track] sends the queued events as one `{"events": [...]}` batch to
 * `<analyticsBaseUrl>/analytics/reels` and empties the queue. Between [startCollector] and
 * [stopCollector] a playing-progress event is queued every [PROGRESS_INTERVAL_MS] while the
 * player plays. Called on the main thread; the batch is sent off it.
 */
internal class ReelsPlayerCollector(
    private val player: ExoPlayer,
    context: Context,
    private val mid: String?,
    private val sid: String?,
    private val uid: String?,
    private val account: String?,
    private val reelId: String,
    private val environment: MediastreamPlayerConfig.Environment,
    private val bandwidthMeter: BandwidthMeter,
) {
    private val app = context.packageName
    private val queue = ArrayList<JSONObject>()
    private val handler = Handler(Looper.getMainLooper())
    private var collecting = false

    private val progressTick = object : Runnable {
        override fun run() {
            if (player.isPlaying) addPlayingEvent(player.currentPosition)
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    fun addPlayEvent(position: Long) = add("play", position)

    fun addPauseEvent(position: Long) = add("pause", position)

    /** Playback reached [position]; also the progress tick. */
    fun addPlayingEvent(position: Long) = add("playing", position)

    fun addSeekEvent(position: Long, fromPosition: Long) =
        add("seek", position) { put("from", fromPosition) }

    fun addContentEndEvent(position: Long) = add("contentEnd", position)

    /** [loadTime] ms passed from binding the reel to its player being ready. */
    fun addPlayerLoadEvent(loadTime: Long) =
        add("playerLoad", player.currentPosition) { put("loadTime", loadTime) }

    /** Buffering started at [time] (epoch ms). */
    fun setBufferingInit(time: Long) = add("bufferingInit", player.currentPosition, time)

    /** Sends the queued events as one batch and empties the queue. */
    fun track() {
        if (queue.isEmpty()) return
        val events = JSONArray(queue)
        queue.clear()
        val base = analyticsBaseUrl?.trimEnd('/')
        if (base.isNullOrEmpty()) {
            Log.w(TAG, "track: no analytics base URL, dropping ${events.length()} event(s)")
            return
        }
        val body = JSONObject().put("events", events).toString().toByteArray()
        thread(name = "reels-analytics", isDaemon = true) {
            try {
                val connection = URL("$base/analytics/reels").openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body) }
                    if (connection.responseCode !in 200..299) {
                        Log.w(TAG, "track: analytics answered ${connection.responseCode}")
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Log.w(TAG, "track: could not send analytics: ${e.message}")
            }
        }
    }

    /** Starts the periodic progress event; a second call changes nothing. */
    fun startCollector() {
        if (collecting) return
        collecting = true
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS)
    }

    fun stopCollector() {
        collecting = false
        handler.removeCallbacks(progressTick)
    }

    /** Stops the progress event and drops what was not tracked. */
    fun release() {
        stopCollector()
        queue.clear()
    }

    private fun add(
        type: String,
        position: Long,
        time: Long = System.currentTimeMillis(),
        extra: JSONObject.() -> Unit = {},
    ) {
        val event = JSONObject()
            .put("type", type)
            .put("position", position)
            .put("time", time)
            .put("reelId", reelId)
            .put("mid", mid)
            .put("sid", sid)
            .put("uid", uid)
            .put("account", account)
            .put("environment", environment.name)
            .put("app", app)
            .put("bitrate", bandwidthMeter.bitrateEstimate)
        event.extra()
        queue += event
    }

    companion object {
        private const val TAG = "ReelsPlayerCollector"
        private const val PROGRESS_INTERVAL_MS = 10_000L

        /**
         * The platform API base URL the batches go to (`<base>/analytics/reels`); set by the
         * feed player from its config. Nothing is sent while it is null.
         */
        var analyticsBaseUrl: String? = null
    }
}
