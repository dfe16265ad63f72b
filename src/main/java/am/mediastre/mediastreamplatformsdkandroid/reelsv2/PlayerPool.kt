package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * A few ExoPlayers reused across the pages of the feed, so a swipe does not build a player.
 * [size] players are kept; when all are handed out another one is built, and it is released
 * instead of kept once it comes back while the pool is full. Main thread only.
 */
internal class PlayerPool(private val context: Context, private val size: Int = 3) {
    /** Shared by every pool player and by the pages' analytics. */
    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

    private val mainHandler = Handler(Looper.getMainLooper())
    private val free = ArrayDeque<ExoPlayer>()
    private val inUse = HashMap<ExoPlayer, Int>()
    private val listeners = ArrayList<Player.Listener>()
    private var released = false

    /** Hands a free player, for the page at [position], to [callback] on the main looper. */
    fun acquirePlayer(position: Int, callback: (ExoPlayer) -> Unit) {
        if (released) return
        val player = free.removeFirstOrNull() ?: newPlayer()
        inUse[player] = position
        mainHandler.post { callback(player) }
    }

    /**
     * Takes back [player] (or, when null, the one handed out for [position]): it is paused and
     * stopped, ready for another page.
     */
    fun releasePlayer(position: Int, player: ExoPlayer?) {
        val returned = player ?: inUse.entries.firstOrNull { it.value == position }?.key ?: return
        if (inUse.remove(returned) == null) return
        returned.pause()
        returned.stop()
        if (released || free.size >= size) {
            returned.release()
        } else {
            free.addLast(returned)
        }
    }

    /** Pauses every other pool player, then plays [player]. */
    fun play(player: ExoPlayer) {
        (free + inUse.keys).forEach { if (it !== player) it.pause() }
        player.play()
    }

    /** Adds [listener] to every pool player, those built later included. */
    fun addListener(listener: Player.Listener) {
        listeners += listener
        (free + inUse.keys).forEach { it.addListener(listener) }
    }

    /** Releases every player; the pool hands out none afterwards. */
    fun release() {
        released = true
        mainHandler.removeCallbacksAndMessages(null)
        (free + inUse.keys).forEach { it.release() }
        free.clear()
        inUse.clear()
        listeners.clear()
    }

    private fun newPlayer(): ExoPlayer =
        ExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build().also { player ->
            listeners.forEach { player.addListener(it) }
        }
}
