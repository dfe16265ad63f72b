package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context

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

    private val free = ArrayDeque<ExoPlayer>()
    private val inUse = HashSet<ExoPlayer>()
    private val listeners = ArrayList<Player.Listener>()
    private var released = false

    /**
     * Hands a free player, for the page at [position], to [callback] at once. Not posted: a page
     * recycled while a delivery waited would otherwise get a second player.
     */
    fun acquirePlayer(position: Int, callback: (ExoPlayer) -> Unit) {
        if (released) return
        val player = free.removeFirstOrNull() ?: newPlayer()
        inUse += player
        callback(player)
    }

    /**
     * Takes back [player], handed out for the page at [position]: it is paused and stopped,
     * ready for another page. Null (a page without a player) and players not handed out are
     * ignored.
     */
    fun releasePlayer(position: Int, player: ExoPlayer?) {
        val returned = player ?: return
        if (!inUse.remove(returned)) return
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
        (free + inUse).forEach { if (it !== player) it.pause() }
        player.play()
    }

    /** Adds [listener] to every pool player, those built later included. */
    fun addListener(listener: Player.Listener) {
        listeners += listener
        (free + inUse).forEach { it.addListener(listener) }
    }

    /** Releases every player; the pool hands out none afterwards. */
    fun release() {
        released = true
        (free + inUse).forEach { it.release() }
        free.clear()
        inUse.clear()
        listeners.clear()
    }

    private fun newPlayer(): ExoPlayer =
        ExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build().also { player ->
            listeners.forEach { player.addListener(it) }
        }
}
