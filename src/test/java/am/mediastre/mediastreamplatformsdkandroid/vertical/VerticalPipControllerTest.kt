/*
 * Checks VerticalPipController against a Robolectric activity whose content is a text header above
 * a container holding a VerticalPlayerHandler feed served by FeedServer. When PiP is supported,
 * enter() is expected to replace the activity content with a black frame holding only the feed's
 * pager. It should pass 9:16 params with rewind, pause and forward actions and turn off the player
 * controls. The test fires the actions through their PendingIntents, taken from the params the
 * activity captured. Leaving PiP must put the host layout back with the pager in its container and
 * playback still running; without the PiP feature, enter() returns false and nothing moves.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.R

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Rational
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media3.ui.PlayerView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VerticalPipControllerTest {
    /** Keeps the PiP params it is given; Robolectric's activity keeps only the mode. */
    class PipActivity : Activity() {
        /**
         * Params passed when entering PiP.
         */
        var entered: PictureInPictureParams? = null
        /**
         * The latest params set after entry; they carry relabelled actions such as play in place
         * of pause.
         */
        var updated: PictureInPictureParams? = null

        override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
            entered = params
            return super.enterPictureInPictureMode(params)
        }

        override fun setPictureInPictureParams(params: PictureInPictureParams) {
            updated = params
        }

        /**
         * Allows all three actions.
         */
        override fun getMaxNumPictureInPictureActions() = 3
    }

    private val server = FeedServer()
    private val activity = Robolectric.buildActivity(PipActivity::class.java).setup().get()
    private val hostRoot = LinearLayout(activity)
    private val container = FrameLayout(activity)
    private lateinit var feed: VerticalPlayerHandler

    private fun openFeed(pipSupported: Boolean) {
        // The feature flag is set before the feed and controller exist. openFeed returns only once
        // the feed plays, so each test starts from a playing player.
        shadowOf(activity.packageManager)
            .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, pipSupported)
        hostRoot.addView(TextView(activity).apply { text = "Host header" })
        hostRoot.addView(container)
        activity.setContentView(hostRoot)
        feed = VerticalPlayerHandler(activity, container, server.config(), null)
        waitFor("the feed to play") { feed.isCurrentlyPlaying }
    }

    @After
    fun tearDown() {
        feed.release()
        server.shutdown()
    }

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    private fun PictureInPictureParams.titles() = actions.map { it.title.toString() }

    private fun sendAction(index: Int) {
        (activity.updated ?: activity.entered)!!.actions[index].actionIntent.send()
        idleFor()
    }

    @Test
    fun pipShowsOnlyThePagerWithWorkingControlsAndRestoresTheHost() {
        openFeed(pipSupported = true)
        val controller = VerticalPipController(activity, feed)
        val player = (feed.activePlayerView as PlayerView).player!!

        // Entering is expected to leave the content with a single child: a black FrameLayout whose
        // only child is the feed's pager.
        assertTrue(controller.enter())
        val black = content().getChildAt(0) as FrameLayout
        assertEquals(1, content().childCount)
        assertEquals(Color.BLACK, (black.background as ColorDrawable).color)
        assertEquals(1, black.childCount)
        assertSame(feed.pipContentView, black.getChildAt(0))
        assertTrue(activity.isInPictureInPictureMode)
        val params = activity.entered!!
        assertEquals(Rational(9, 16), params.aspectRatio)
        assertEquals(listOf(R.string.pip_action_rewind, R.string.pip_action_pause, R.string.pip_action_forward)
            .map { activity.getString(it) }, params.titles())
        assertFalse(feed.activePlayerView!!.useController)

        // The middle action toggles play and pause and is relabelled to match.
        sendAction(1)
        assertFalse(feed.isCurrentlyPlaying)
        assertFalse(player.isPlaying)
        assertEquals(activity.getString(R.string.pip_action_play), activity.updated!!.titles()[1])

        // Paused, the position moves only with the controls.
        player.seekTo(20_000)
        // Starting from 20 s, rewind lands on 10 s and forward returns to 20 s, so each step is 10
        // s while paused.
        sendAction(0)
        assertEquals(10_000L, player.currentPosition)
        sendAction(2)
        assertEquals(20_000L, player.currentPosition)
        sendAction(1)
        assertTrue(player.isPlaying)
        assertEquals(activity.getString(R.string.pip_action_pause), activity.updated!!.titles()[1])

        // Stands in for the system leaving PiP; the host must be restored and controls turned back
        // on.
        controller.onPictureInPictureModeChanged(false)
        assertEquals(1, content().childCount)
        assertSame(hostRoot, content().getChildAt(0))
        assertSame(container, feed.pipContentView!!.parent)
        assertTrue(feed.activePlayerView!!.useController)
        assertTrue(player.isPlaying)
    }

    @Test
    fun withoutPipSupportEnterReturnsFalseAndChangesNothing() {
        openFeed(pipSupported = false)
        val controller = VerticalPipController(activity, feed)

        assertFalse(controller.enter())
        assertSame(hostRoot, content().getChildAt(0))
        assertSame(container, feed.pipContentView!!.parent)
        assertNull(activity.entered)
        assertFalse(activity.isInPictureInPictureMode)
        assertTrue(feed.isCurrentlyPlaying)
    }
}
