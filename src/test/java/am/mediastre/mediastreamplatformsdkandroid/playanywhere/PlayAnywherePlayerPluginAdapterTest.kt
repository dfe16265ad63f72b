/*
 * Tests PlayAnywherePlayerPluginAdapter's link to an ExoPlayer: what it reports after attach, how
 * it turns absolute times into positions, how mute keeps the volume, and that detach stops
 * reporting. The reports, lastTime, lastMute and lastVolume fields are read back as the record of
 * calls the adapter made. Absolute times are the live window's start time plus the player
 * position, read through windowStart().
 */
package am.mediastre.mediastreamplatformsdkandroid.playanywhere

import am.mediastre.mediastreamplatformsdkandroid.vertical.idleFor

import androidx.media3.common.MediaItem
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The adapter on a playing live stand-in player whose window started at prepare(); the EaseLive
 * stand-in records each report. Time moves only when the main looper is idled for it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayAnywherePlayerPluginAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val player = ExoPlayer.Builder(context).build()
    private val adapter = PlayAnywherePlayerPluginAdapter(context, null)

    @Before
    fun playLive() {
        player.setMediaItem(
            MediaItem.Builder()
                .setUri("https://example.invalid/live.m3u8")
                .setLiveConfiguration(MediaItem.LiveConfiguration.Builder().build())
                .build()
        )
        player.playWhenReady = true
        player.prepare()
        idleFor()
    }

    @Test
    fun reportsReadyPlayingAndTheAbsoluteTimeEverySecond() {
        idleFor(3_000)
        adapter.attach(player)
        idleFor()

        // Attached 3 s in, its first time report is windowStart + 3000, and it follows onReady and
        // onState(PLAYING).
        assertEquals(listOf("onReady()", "onState(PLAYING)", "onTime(${windowStart() + 3_000})"), adapter.reports)
        idleFor(1_000)
        // One more second gives one more second in lastTime.
        assertEquals(windowStart() + 4_000, adapter.lastTime)
    }

    @Test
    fun setTimeIsClampedToTheWindow() {
        adapter.attach(player)
        idleFor(2_000)

        // The live window ends at its live edge, 2 s after it started.
        adapter.setTime(windowStart() + 60_000)
        // setTime takes an absolute time, subtracts the window start and clamps to the window:
        // +60000 becomes the 2000 ms edge, -5000 becomes 0.
        assertEquals(2_000, player.currentPosition)
        adapter.setTime(windowStart() - 5_000)
        assertEquals(0, player.currentPosition)
    }

    @Test
    fun unmuteRestoresTheLastAudibleVolume() {
        adapter.attach(player)
        // The 0–100 volume maps to 0.4 on the player, as unmute shows.
        adapter.setVolume(40)

        adapter.setMute(true)
        assertEquals(0f, player.volume)
        assertEquals(true, adapter.lastMute)
        adapter.setMute(false)
        assertEquals(0.4f, player.volume)
        assertEquals(false, adapter.lastMute)
        // Muting sets the player to 0 but keeps lastVolume at 40, which is what unmute restores.
        assertEquals(40, adapter.lastVolume)
    }

    @Test
    fun reportsNothingAfterDetach() {
        adapter.attach(player)
        idleFor()
        // A snapshot copy, so the later compare is not made against the same changing list.
        val before = adapter.reports.toList()

        adapter.detach()
        player.pause()
        player.volume = 0.5f
        player.setPlaybackSpeed(2f)
        // Pause, volume, speed and five seconds of time would each cause reports if the adapter
        // were still attached.
        idleFor(5_000)
        assertEquals(before, adapter.reports)
    }

    /**
     * Wall-clock start of the live window, the base the adapter adds positions to.
     */
    private fun windowStart() = player.currentTimeline.getWindow(0, Timeline.Window()).windowStartTimeMs
}
