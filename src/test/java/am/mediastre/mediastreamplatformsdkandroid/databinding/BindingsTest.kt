/*
 * Checks the view binding classes against their layouts. inflate must give a root that is also the
 * binding's root id field, and required children with the expected resource ids. An included
 * layout must bind from inside its parent, and views declared only as optional ids must stay null.
 * The second test removes a required view from a freshly inflated layout and checks that bind
 * throws a NullPointerException naming the missing id by its resource name. Several ids come from
 * Media3's UI package, not this module, so both R classes appear.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding

import am.mediastre.mediastreamplatformsdkandroid.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun eachBindingInflatesItsLayoutWithItsRequiredViews() {
        val item = VerticalMediaItemBinding.inflate(inflater)
        assertSame(item.root, item.reelsItemRoot)
        assertIds(
            item.loadingIndicator to R.id.loading_indicator, item.playerView to R.id.player_view,
            item.reelsLikeIcon to R.id.reels_like_icon, item.reelsMuteButton to R.id.reels_mute_button,
            item.reelsVisibilityIcon to R.id.reels_visibility_icon,
            item.verticalPipSeekForward to R.id.vertical_pip_seek_forward
        )
        // The controller is included inside the PlayerView and binds from there.
        val included = VerticalCustomControllerBinding.bind(
            item.playerView.findViewById(R.id.reels_controller_root)
        )
        // The included controller's root sits directly in the PlayerView.
        assertSame(item.playerView, included.root.parent)

        val controller = VerticalCustomControllerBinding.inflate(inflater)
        assertSame(controller.root, controller.reelsControllerRoot)
        assertIds(
            controller.exoProgress to androidx.media3.ui.R.id.exo_progress,
            controller.verticalBufferingBar to R.id.vertical_buffering_bar,
            controller.reelsDescriptionScroll to R.id.reels_description_scroll,
            controller.reelsTagsContainer to R.id.reels_tags_container,
            controller.thumbnailView to R.id.thumbnail_view
        )

        val overlay = VerticalLoadingOverlayBinding.inflate(inflater)
        assertSame(overlay.root, overlay.verticalLoadingOverlay)

        val live = CustomLiveIndicatorBinding.inflate(inflater)
        // The live indicator's root is itself the text view and carries its label text.
        assertTrue(live.root.text.isNotEmpty())

        val exo = ExoPlaybackControlViewBinding.inflate(inflater)
        // This layout's root field is named parent, so getRoot() and parent are the same view.
        assertSame(exo.getRoot(), exo.parent)
        assertIds(
            exo.exoPlayPause to androidx.media3.ui.R.id.exo_play_pause,
            exo.exoProgress to R.id.exo_progress, exo.btnBackTen to R.id.btn_back_ten,
            exo.middle to R.id.middle, exo.msPreviewImage to R.id.ms_preview_image,
            exo.txtTitle to R.id.txt_title, exo.liveIndicator.root to R.id.live_indicator
        )
        // Optional views are declared as ids only, so they stay null.
        assertNull(exo.exoSubtitle)
        assertNull(exo.btnAudio)
        assertNull(exo.root) // the optional child with id root, not getRoot()
    }

    @Test
    fun aMissingRequiredViewIsNamedInTheError() {
        // The message gives the full resource name, package:id/name; the other two cases check
        // only its suffix.
        assertEquals(
            "Missing required view with ID: am.mediastre.mediastreamplatformsdkandroid:id/loading_indicator",
            missing(VerticalMediaItemBinding.inflate(inflater).root, R.id.loading_indicator) {
                VerticalMediaItemBinding.bind(it)
            }
        )
        assertTrue(
            missing(VerticalCustomControllerBinding.inflate(inflater).root, R.id.vertical_buffering_bar) {
                VerticalCustomControllerBinding.bind(it)
            }.endsWith(":id/vertical_buffering_bar")
        )
        assertTrue(
            missing(ExoPlaybackControlViewBinding.inflate(inflater).getRoot(), R.id.exo_play_pause) {
                ExoPlaybackControlViewBinding.bind(it)
            }.endsWith(":id/exo_play_pause")
        )
    }

    private fun assertIds(vararg views: Pair<View, Int>) {
        views.forEach { (view, id) -> assertEquals(id, view.id) }
    }

    /**
     * Removes the view with [id] from the inflated [root] and returns the message bind throws.
     */
    private fun missing(root: View, id: Int, bind: (View) -> Unit): String {
        // Taking the view out of its parent makes bind's lookup miss it, so the required-view
        // check fails.
        val view = root.findViewById<View>(id)
        (view.parent as ViewGroup).removeView(view)
        // Two failures would pass silently without assertThrows: bind not throwing, and throwing
        // another exception type.
        return assertThrows(NullPointerException::class.java) { bind(root) }.message!!
    }
}
