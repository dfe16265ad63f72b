/*
 * Drives VerticalPlayerHandler end to end on Robolectric against FeedServer. A proxy callback
 * records every callback call into calls. Each test opens a feed in a new container of the
 * activity and waits on the main looper for the expected reel to play. It then moves the pager,
 * the clock or the network and checks the pages, the ids in mediaProvider, the playlist queries
 * and the recorded calls. Time advances only through idleFor, and tests step 30_500 ms to carry a
 * reel past its end. Every opened feed is kept in feeds so tearDown can release it before the
 * server shuts down.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.viewpager2.widget.ViewPager2

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VerticalPlayerHandlerTest {
    private val server = FeedServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A thread-safe list, since the proxy appends while the test thread reads.
     */
    private val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
    private val feeds = ArrayList<VerticalPlayerHandler>()

    @After
    fun tearDown() {
        feeds.forEach { it.release() }
        server.shutdown()
    }

    /** A feed filling a new container of the activity. */
    private fun open(startItemId: String? = null, track: Boolean = false): VerticalPlayerHandler {
        val container = FrameLayout(activity)
        // setContentView replaces the earlier content, so a second open in one test shows only the
        // newer feed.
        activity.setContentView(container)
        return VerticalPlayerHandler(activity, container, server.config(startItemId, track),
            recordingCallback(calls)).also { feeds += it }
    }

    private fun VerticalPlayerHandler.awaitPlaying(id: String) =
        waitFor("$id to play") { currentId == id && isCurrentlyPlaying }

    /**
     * The tests rely on pipContentView being the ViewPager2 of the feed.
     */
    private val VerticalPlayerHandler.pager get() = pipContentView as ViewPager2

    private fun VerticalPlayerHandler.ids() =
        (0 until mediaProvider.itemCount).map { mediaProvider.getReelItem(it)!!.id }

    /**
     * Builds an ad ReelItem (isAd = true). With withTag, its MediaItem gets an AdsConfiguration
     * whose tag URI is "/vast" on the server; without it, no ads configuration is set.
     */
    private fun adItem(id: String, withTag: Boolean) = MediaItem.Builder()
        .setMediaId(id)
        .setUri("${server.baseUrl}/media/$id.mp4")
        .apply {
            if (withTag) setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(Uri.parse("${server.baseUrl}/vast?title=Ad")).build())
        }
        .build()
        .let { ReelItem(id, null, "Ad $id", "", "", it, null, null, null, null, null, null, isAd = true) }

    @Test
    fun opensAtTheWindowStartItemAndPlaysItAlone() {
        // startFrom=reel-4 gives i = 3, so startIndex 2 and the window reel-2..reel-6, which
        // places the pager on page 2. The loading overlay shows until that reel plays, and a
        // second later only reel-4 may be playing.
        val feed = open(startItemId = "reel-4")
        val overlay = activity.findViewById<View>(R.id.vertical_loading_overlay)!!
        assertEquals(View.VISIBLE, overlay.visibility)

        feed.awaitPlaying("reel-4")
        assertEquals(View.GONE, overlay.visibility)
        assertEquals("startFrom=reel-4", server.playlistQueries.first())
        assertEquals(listOf("reel-2", "reel-3", "reel-4", "reel-5", "reel-6"), feed.ids())
        assertEquals(2, feed.pager.currentItem)
        idleFor(1_000)
        assertEquals(listOf("reel-4"), playingIds(feed.pipContentView!!))
    }

    @Test
    fun endOfVideoMovesToTheNextPageAndTheLastShowsReplay() {
        // The window is reel-3..reel-6 with reel-5 on page 2. Its end moves to page 3 (reel-6),
        // and the end of that last reel leaves it stopped with the replay indicator shown.
        val feed = open(startItemId = "reel-5")
        feed.awaitPlaying("reel-5")

        idleFor(30_500)
        feed.awaitPlaying("reel-6")
        assertEquals(3, feed.pager.currentItem)

        idleFor(30_500)
        assertEquals("reel-6", feed.currentId)
        assertFalse(feed.isCurrentlyPlaying)
        assertEquals(View.VISIBLE, feed.pageView<ImageView>(R.id.reels_replay_indicator).visibility)
    }

    @Test
    fun swipingPausesTheOldPagePlaysTheNewAndNearTheEndFetchesMore() {
        // The feed asks for two items per fetch: the first query is empty, then lastItem=reel-2.
        // After swiping to reel-2, a third fetch after reel-4 brings the count to 6, while the old
        // page's player stays paused on reel-1.
        val feed = open()
        feed.awaitPlaying("reel-1")
        // Two per fetch: the first page is already near the end, so the next batch follows.
        waitFor("the second batch") { feed.mediaProvider.itemCount == 4 }
        assertEquals(listOf("", "lastItem=reel-2"), server.playlistQueries.take(2))
        val first = feed.activePlayerView!!.player!!

        feed.pager.setCurrentItem(1, true)
        feed.awaitPlaying("reel-2")
        assertFalse(first.isPlaying)
        assertEquals("reel-1", first.currentMediaItem?.mediaId)
        assertEquals(listOf("reel-2"), playingIds(feed.pipContentView!!))
        waitFor("the third batch") { feed.mediaProvider.itemCount == 6 }
        assertEquals("lastItem=reel-4", server.playlistQueries.last())
    }

    @Test
    fun theFirstPageFetchesEarlierItemsKeepingTheSameItemOnScreen() {
        // The window is reel-3..reel-6. Swiping to page 0 asks for items before reel-3, and the
        // two earlier reels go in front. reel-3 then sits on page 2 and keeps playing.
        val feed = open(startItemId = "reel-5")
        feed.awaitPlaying("reel-5")
        assertEquals(listOf("reel-3", "reel-4", "reel-5", "reel-6"), feed.ids())

        feed.pager.setCurrentItem(0, true)
        feed.awaitPlaying("reel-3")
        waitFor("the earlier items") { feed.mediaProvider.itemCount == 6 }
        assertTrue(server.playlistQueries.contains("beforeItem=reel-3"))
        idleFor()
        assertEquals(2, feed.pager.currentItem)
        assertEquals("reel-3", feed.currentId)
        assertTrue(feed.isCurrentlyPlaying)
    }

    @Test
    fun muteAndMetadataVisibilityAreSavedAndUpdateTheBoundPages() {
        // Muting affects every page's player, not only the current one. The mute and
        // metadata-visibility choices survive release() and show in a newly opened feed; clicking
        // both again restores volume 1 and the visible title.
        val feed = open()
        feed.awaitPlaying("reel-1")
        feed.pageView<View>(R.id.reels_mute_button).performClick()
        feed.pageView<View>(R.id.reels_visibility_button).performClick()
        assertEquals(0f, feed.activePlayerView!!.player!!.volume)
        assertFalse(feed.pageView<View>(R.id.reels_title).visibility == View.VISIBLE)
        players(feed.pipContentView!!).forEach { assertEquals(0f, it.volume) }

        feed.release()
        val again = open()
        again.awaitPlaying("reel-1")
        assertEquals(0f, again.activePlayerView!!.player!!.volume)
        assertFalse(again.pageView<View>(R.id.reels_title).visibility == View.VISIBLE)

        again.pageView<View>(R.id.reels_mute_button).performClick()
        again.pageView<View>(R.id.reels_visibility_button).performClick()
        assertEquals(1f, again.activePlayerView!!.player!!.volume)
        assertEquals(View.VISIBLE, again.pageView<View>(R.id.reels_title).visibility)
    }

    @Test
    fun anAnswerToALikeUpdatesThatPage() {
        val feed = open()
        feed.awaitPlaying("reel-1")
        // A like reports onVerticalLike("reel-1", true, null) and shows a loading indicator. It
        // stays until setVerticalLikeState answers, and then the icon takes the active-like
        // colour.
        feed.pageView<View>(R.id.reels_like_button).performClick()
        assertTrue(calls.contains("onVerticalLike" to listOf("reel-1", true, null)))
        assertEquals(View.VISIBLE, feed.pageView<View>(R.id.reels_like_loading).visibility)

        feed.setVerticalLikeState("reel-1", true)
        assertEquals(View.GONE, feed.pageView<View>(R.id.reels_like_loading).visibility)
        val tint = feed.pageView<ImageView>(R.id.reels_like_icon).imageTintList!!.defaultColor
        assertEquals(ContextCompat.getColor(activity, R.color.vertical_like_active), tint)
    }

    @Test
    fun losingTheNetworkPausesAndItsReturnResumes() {
        val feed = open()
        feed.awaitPlaying("reel-1")
        // The callbacks the feed registered on the shadow ConnectivityManager. The test calls
        // onLost and onAvailable on them directly with a fake network.
        val callbacks = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val network = ShadowNetwork.newInstance(1)

        callbacks.forEach { it.onLost(network) }
        idleFor(1_000)
        assertFalse(feed.isCurrentlyPlaying)
        assertEquals(emptyList<String>(), playingIds(feed.pipContentView!!))

        callbacks.forEach { it.onAvailable(network) }
        idleFor()
        assertTrue(feed.isCurrentlyPlaying)
        assertEquals(listOf("reel-1"), playingIds(feed.pipContentView!!))

        // A locked reel stays stopped when the network returns.
        val locked = MediaItem.Builder().setMediaId("locked").setUri("${server.baseUrl}/media/locked.mp4").build()
        // Inserted on page 1, right after reel-1. Once the locked reel is shown and
        // onLockedEpisode is reported, a network drop and return must not start any player.
        feed.mediaProvider.addReelItem(1,
            ReelItem("locked", null, "Locked", "", "", locked, null, null, null, null, null, null, isLocked = true))
        idleFor(1_000)
        feed.pager.setCurrentItem(1, true)
        waitFor("the lock") { calls.any { it.first == "onLockedEpisode" } }
        callbacks.forEach { it.onLost(network) }
        idleFor(1_000)
        callbacks.forEach { it.onAvailable(network) }
        idleFor()
        assertEquals(emptyList<String>(), playingIds(feed.pipContentView!!))
    }

    @Test
    fun aPlayerErrorMovesOn() {
        val feed = open()
        feed.awaitPlaying("reel-1")
        // A media item with no URI. Its error must not be reported while the page is off screen.
        // After it is shown and onError arrives, 1.6 s more moves the feed on to reel-2, now on
        // page 2.
        val broken = MediaItem.Builder().setMediaId("broken").build()
        feed.mediaProvider.addReelItem(1,
            ReelItem("broken", null, "Broken", "", "", broken, null, null, null, null, null, null))
        // The next page loads, and fails, off screen; it is shown after that.
        idleFor(1_000)
        assertTrue(calls.none { it.first == "onError" })

        feed.pager.setCurrentItem(1, true)
        waitFor("the error") { calls.any { it.first == "onError" } }
        idleFor(1_600)
        feed.awaitPlaying("reel-2")
        assertEquals(2, feed.pager.currentItem)
    }

    @Test
    fun anAdPlaysThroughAndMovesOnAndAFailingAdIsRemoved() {
        val feed = open()
        feed.awaitPlaying("reel-1")
        // The tagged ad plays to its end and the feed moves to reel-2 on page 2. The untagged ad
        // inserted on page 3 is expected to leave the queue, with reel-3 moving into page 3.
        feed.mediaProvider.addReelItem(1, adItem("ad-1", withTag = true))
        feed.pager.setCurrentItem(1, true)
        feed.awaitPlaying("ad-1")

        idleFor(30_500)
        feed.awaitPlaying("reel-2")
        assertEquals(2, feed.pager.currentItem)

        feed.mediaProvider.addReelItem(3, adItem("ad-2", withTag = false))
        feed.pager.setCurrentItem(3, true)
        waitFor("the failing ad to go") { "ad-2" !in feed.ids() }
        // The page that followed the ad takes its place.
        feed.awaitPlaying("reel-3")
        assertEquals(3, feed.pager.currentItem)
    }

    @Test
    fun withTrackingTheAnalyticsBatchReachesTheEndpointWithTheReelIds() {
        // With tracking on, two seconds of play and then a pause should post a batch whose last
        // three events are play, playing and pause. Every event must carry the reel id and the
        // config's MDSTRMUID, MDSTRMSID, MDSTRMPID and account as uid, sid, mid and account, and
        // the last position must be at least 2000 ms.
        val feed = open(track = true)
        feed.awaitPlaying("reel-1")
        idleFor(2_000)
        feed.togglePlayPause()
        assertFalse(feed.isCurrentlyPlaying)

        val body = server.analytics.poll(5, TimeUnit.SECONDS) ?: error("no analytics batch")
        val batch = JSONObject(body).getJSONArray("events")
        val events = (0 until batch.length()).map { batch.getJSONObject(it) }
        assertEquals(listOf("play", "playing", "pause"), events.map { it.getString("type") }.takeLast(3))
        events.forEach {
            assertEquals("reel-1", it.getString("reelId"))
            assertEquals("uid-reel-1", it.getString("uid"))
            assertEquals("sid-reel-1", it.getString("sid"))
            assertEquals("pid-reel-1", it.getString("mid"))
            assertEquals("acc-1", it.getString("account"))
        }
        assertTrue(events.last().getLong("position") >= 2_000L)
    }
}
