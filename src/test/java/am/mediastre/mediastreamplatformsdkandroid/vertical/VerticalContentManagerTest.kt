/*
 * Exercises VerticalContentManager's window, next, previous and refresh fetches against a
 * MockWebServer, checking what each one puts into the shared DynamicMediaProvider. The dispatcher
 * chooses a page by which cursor parameter the query carries (lastItem, beforeItem, startFrom or
 * none). It answers "/video/<id>.json" with a config holding an hls source, except for "bad"
 * (status 500) and "nosrc" (no src). The window and next helpers start a fetch and then idle the
 * main looper through waitFor until the callback has stored its result, because completions arrive
 * there. A latch can hold back next-page answers so that a result can arrive after the queue has
 * been rebuilt.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerticalContentManagerTest {
    // Playlist m0..m7; "/mixed" serves a page holding an id whose config fails and one without src.
    private val ids = (0..7).map { "m$it" }
    /**
     * Counted down in tearDown as well, so a dispatch blocked here returns even in tests that
     * never open it; otherwise the await gives up after 5 s.
     */
    private val nextGate = CountDownLatch(1)
    /**
     * Written by the test thread and read on MockWebServer's dispatch thread, hence volatile.
     */
    @Volatile private var gateNext = false

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val path = url.encodedPath
                if (path.startsWith("/video/")) {
                    // For example, "/video/m5.json" yields "m5", whose config has MDSTRMUID "u-m5"
                    // and the relative hls path "/media/m5.m3u8".
                    val id = path.removePrefix("/video/").removeSuffix(".json")
                    return when (id) {
                        "bad" -> MockResponse().setResponseCode(500)
                        "nosrc" -> MockResponse().setBody("""{"title":"nosrc"}""")
                        else -> MockResponse().setBody("""{"MDSTRMUID":"u-$id","src":{"hls":"/media/$id.m3u8"}}""")
                    }
                }
                // Ignores any cursor: always four items with startIndex 1, which names "bad".
                if (path == "/mixed") return page(listOf("m0", "bad", "nosrc", "m1"), startIndex = 1)
                val last = url.queryParameter("lastItem")
                val before = url.queryParameter("beforeItem")
                val from = url.queryParameter("startFrom")
                return when {
                    last != null -> {
                        if (gateNext) nextGate.await(5, TimeUnit.SECONDS)
                        // The three ids after the cursor; for "m7" the drop leaves nothing, so the
                        // page is empty.
                        page(ids.drop(ids.indexOf(last) + 1).take(3))
                    }
                    // Up to three ids before the cursor. For "m3" (index 3) that is m0..m2, with
                    // hasPrevious false because 3 is not greater than 3.
                    before != null -> ids.indexOf(before).let { page(ids.subList((it - 3).coerceAtLeast(0), it), hasPrevious = it > 3) }
                    from != null -> ids.indexOf(from).let { i ->
                        val start = (i - 2).coerceAtLeast(0)
                        // Two ids before the start and up to three from it. For "m5" (i = 5):
                        // start 3, so the page is m3..m7 with startIndex 2 and hasPrevious true.
                        page(ids.subList(start, (i + 3).coerceAtMost(ids.size)), i - start, start > 0)
                    }
                    else -> page(ids.take(3))
                }
            }
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val provider = DynamicMediaProvider()
    /**
     * Built afresh for each test instance and released in tearDown.
     */
    private val manager = newManager("/playlist?list=p1")

    /**
     * The base URL loses its trailing slash so that paths such as "/video/m5.json" join onto it
     * with a single slash.
     */
    private fun newManager(playlistPath: String) = VerticalContentManager(
        context, "p1", server.url("/").toString().removeSuffix("/"), provider,
        MediastreamPlayerConfig.CustomPlaylistOrigin(server.url(playlistPath).toString()),
        MediastreamPlayerConfig()
    )

    /**
     * startIndex and hasPrevious are left out of the JSON when null. Each item's accessToken is "t
     * <id>", and its space shows up as "+" in the video URL that the first test checks.
     */
    private fun page(items: List<String>, startIndex: Int? = null, hasPrevious: Boolean? = null): MockResponse {
        val medias = items.joinToString(",") { """{"id":"$it","title":"T $it","accessToken":"t $it"}""" }
        val extra = listOfNotNull(startIndex?.let { "\"startIndex\":$it" }, hasPrevious?.let { "\"hasPrevious\":$it" })
        return MockResponse().setBody((listOf("\"medias\":[$medias]", "\"total\":8") + extra).joinToString(",", "{", "}"))
    }

    /**
     * Reads the provider in queue order; the !! makes a missing item fail the test.
     */
    private fun queuedIds() = (0 until provider.itemCount).map { provider.getReelItem(it)!!.id }

    private fun window(id: String): Pair<Int, Int> {
        var result: Pair<Int, Int>? = null
        manager.fetchWindowBatch(id) { start, total -> result = start to total }
        waitFor { result != null }
        return result!!
    }

    private fun next(lastId: String?, count: Int = 2): Pair<Int, Int> {
        var result: Pair<Int, Int>? = null
        manager.fetchNextBatch(lastId, count) { last, total -> result = last to total }
        waitFor { result != null }
        return result!!
    }

    /** Whether a request whose query contains [query] reached the server. */
    private fun requested(query: String): Boolean {
        while (true) {
            val request = server.takeRequest(1, TimeUnit.SECONDS) ?: return false
            if (request.requestUrl?.query?.contains(query) == true) return true
        }
    }

    /**
     * The latch is released before release() and shutdown, so a gated dispatch is not left waiting
     * while the server stops.
     */
    @After
    fun tearDown() {
        nextGate.countDown()
        manager.release()
        server.shutdown()
    }

    /**
     * The page m3..m7 arrives with startIndex 2, so the callback gets m5's queue index 2 and the
     * queue size 5. The item's total still comes from the page's "total" of 8.
     */
    @Test
    fun windowEntersAtServerStartIndexAndSetsHasPrevious() {
        assertEquals(2 to 5, window("m5"))
        assertTrue(requested("list=p1&startFrom=m5"))
        assertEquals(listOf("m3", "m4", "m5", "m6", "m7"), queuedIds())
        assertTrue(manager.hasPreviousContent)
        assertTrue(manager.hasMoreContent)
        val item = provider.getReelItem(2)!!
        assertEquals("/media/m5.m3u8?uid=u-m5&access_token=t+m5&app_name=${context.packageName}", item.videoUrl)
        assertEquals("u-m5", item.config?.MDSTRMUID)
        assertEquals(8, item.total)
    }

    @Test
    fun nextAppendsAfterLastItemAndStopsOnEmptyPage() {
        // The first completion asks for the next batch at once, as a caller preloading ahead does.
        val results = mutableListOf<Pair<Int, Int>>()
        // The null cursor fetches m0..m2, reported as last index 2 and size 3. The chained fetch
        // after m2 gets m3..m5 but keeps only count 2, giving (4, 5).
        manager.fetchNextBatch(null, 3) { last, total ->
            results += last to total
            manager.fetchNextBatch("m2", 2) { nextLast, nextTotal -> results += nextLast to nextTotal }
        }
        waitFor { results.size == 2 }
        assertEquals(listOf(2 to 3, 4 to 5), results)
        assertTrue(requested("list=p1&lastItem=m2"))
        assertEquals(listOf("m0", "m1", "m2", "m3", "m4"), queuedIds())

        // An empty page after m7 reports (-1, 0) and ends hasMoreContent; the repeat call must
        // send no further request.
        assertEquals(-1 to 0, next("m7"))
        assertFalse(manager.hasMoreContent)
        val requests = server.requestCount
        assertEquals(-1 to 0, next("m7"))
        assertEquals(requests, server.requestCount)
    }

    @Test
    fun previousPrependsInOrderBeforeFirstItem() {
        window("m5")
        var prepended = -1
        // The server returns m0..m2 for "m3". With count 2, only m1 and m2 are expected in front,
        // and hasPreviousContent follows the page's false.
        manager.fetchPreviousBatch("m3", count = 2) { prepended = it }
        waitFor { prepended >= 0 }
        assertEquals(2, prepended)
        assertEquals(listOf("m1", "m2", "m3", "m4", "m5", "m6", "m7"), queuedIds())
        assertFalse(manager.hasPreviousContent)
        assertTrue(requested("list=p1&beforeItem=m3"))
    }

    @Test
    fun refreshReturnsItemsFromStartIndexOn() {
        var items: List<ReelItem>? = null
        manager.fetchRefreshBatch("m5") { items = it }
        waitFor { items != null }
        assertEquals(listOf("m5", "m6", "m7"), items!!.map { it.id })
        assertEquals(0, provider.itemCount)
    }

    @Test
    fun itemWithFailingConfigOrNoSourcesIsSkipped() {
        // "bad" fails its config and "nosrc" has no source, so only m0 and m1 are kept. startIndex
        // 1 named "bad", and the window is expected to start on m1, now at index 1 of 2.
        val mixed = newManager("/mixed")
        try {
            var window: Pair<Int, Int>? = null
            mixed.fetchWindowBatch("bad") { start, total -> window = start to total }
            waitFor { window != null }
            // startIndex 1 named "bad"; the first surviving item after it is m1.
            assertEquals(1 to 2, window)
            assertEquals(listOf("m0", "m1"), queuedIds())

            var refreshed: List<ReelItem>? = null
            mixed.fetchRefreshBatch("bad") { refreshed = it }
            waitFor { refreshed != null }
            assertEquals(listOf("m1"), refreshed!!.map { it.id })
        } finally {
            mixed.release()
        }
    }

    @Test
    fun idAlreadyQueuedIsNotAddedTwice() {
        // Queues m0..m2 first.
        next(null, count = 3)
        // A cursor behind the queue's end returns m1..m3, of which only m3 is new.
        assertEquals(3 to 4, next("m0", count = 3))
        assertEquals(listOf("m0", "m1", "m2", "m3"), queuedIds())
    }

    @Test
    fun resultArrivingAfterQueueWasRebuiltIsDropped() {
        // The next-page answer is held at the latch while window("m5") replaces the queue. Once
        // the answer is released, the test expects no callback and the queue unchanged.
        // isFetchingForwardNow turning false marks the end of the held fetch.
        gateNext = true
        var nextCalled = false
        manager.fetchNextBatch("m0") { _, _ -> nextCalled = true }
        assertEquals(2 to 5, window("m5"))
        nextGate.countDown()
        waitFor { !manager.isFetchingForwardNow }
        assertFalse(nextCalled)
        assertEquals(listOf("m3", "m4", "m5", "m6", "m7"), queuedIds())
    }
}
