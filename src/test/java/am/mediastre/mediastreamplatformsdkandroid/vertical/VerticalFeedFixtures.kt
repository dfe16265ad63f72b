package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.R

import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.Shadows.shadowOf

/**
 * The platform API for the feed tests: playlist "feed" of reel-1..reel-6 (3 per page, windows
 * of 2 before and 3 from the start item), a config per reel and the analytics endpoint.
 */
internal class FeedServer {
    private val ids = (1..6).map { "reel-$it" }

    /** Query strings of the playlist requests, in order. */
    val playlistQueries = CopyOnWriteArrayList<String>()

    /** Bodies of the analytics batches, in order. */
    val analytics = LinkedBlockingQueue<String>()

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val path = url.encodedPath
                return when {
                    path == "/playlist/feed" -> {
                        playlistQueries += url.query.orEmpty()
                        playlist(url.queryParameter("lastItem"), url.queryParameter("startFrom"),
                            url.queryParameter("beforeItem"))
                    }
                    path.startsWith("/video/") -> {
                        val id = path.removePrefix("/video/").removeSuffix(".json")
                        MockResponse().setBody("""{"MDSTRMUID":"uid-$id","MDSTRMSID":"sid-$id",
                            "MDSTRMPID":"pid-$id","account":"acc-1","title":"Title $id",
                            "src":{"hls":"$baseUrl/media/$id.m3u8"}}""")
                    }
                    path == "/analytics/reels" -> {
                        analytics += request.body.readUtf8()
                        MockResponse().setBody("{}")
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    val baseUrl: String = server.url("/").toString().removeSuffix("/")

    private fun playlist(last: String?, from: String?, before: String?): MockResponse {
        var startIndex = 0
        val page = when {
            last != null -> ids.drop(ids.indexOf(last) + 1).take(3)
            before != null -> ids.take(ids.indexOf(before)).takeLast(3)
            from != null -> ids.indexOf(from).let { i ->
                startIndex = minOf(i, 2)
                ids.subList(i - startIndex, minOf(i + 3, ids.size))
            }
            else -> ids.take(3)
        }
        val hasPrevious = page.isNotEmpty() && page.first() != ids.first()
        val medias = page.joinToString(",") { """{"id":"$it","title":"Title $it"}""" }
        return MockResponse().setBody("""{"medias":[$medias],"total":${ids.size},
            "startIndex":$startIndex,"hasPrevious":$hasPrevious}""")
    }

    fun config(startItemId: String? = null, track: Boolean = false) = MediastreamPlayerConfig().apply {
        mediastreamerBaseUrl = baseUrl
        playerId = "player-1"
        customPlaylistOrigin = MediastreamPlayerConfig.CustomPlaylistOrigin("$baseUrl/playlist/feed")
        this.startItemId = startItemId
        trackEnable = track
    }

    fun shutdown() = server.shutdown()
}

/** A callback that records each call as (method name, arguments). */
internal fun recordingCallback(calls: MutableList<Pair<String, List<Any?>>>): MediastreamPlayerCallback =
    Proxy.newProxyInstance(
        MediastreamPlayerCallback::class.java.classLoader,
        arrayOf(MediastreamPlayerCallback::class.java),
    ) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "RecordingCallback"
            else -> {
                calls += method.name to args.orEmpty().toList()
                null
            }
        }
    } as MediastreamPlayerCallback

/** Runs the main looper's due work and moves the clock (and so the players) by [ms]. */
internal fun idleFor(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles the main looper, where fetches complete, until [done] holds (5 s of real time at most). */
internal fun waitFor(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idleFor()
        Thread.sleep(5)
    }
}

/** The media id of the player shown on the feed's current page. */
internal val VerticalPlayerHandler.currentId: String?
    get() = activePlayerView?.player?.currentMediaItem?.mediaId

/** The players of every page under [root]. */
internal fun players(root: View): List<Player> = when (root) {
    is PlayerView -> listOfNotNull(root.player)
    is ViewGroup -> (0 until root.childCount).flatMap { players(root.getChildAt(it)) }
    else -> emptyList()
}

/** Media ids of the players that play under [root]. */
internal fun playingIds(root: View) = players(root).filter { it.isPlaying }.map { it.currentMediaItem?.mediaId }

/** The view [id] on the feed's current page. */
internal fun <T : View> VerticalPlayerHandler.pageView(id: Int): T {
    var page: View = activePlayerView!!
    while (page.id != R.id.reels_item_root) page = page.parent as View
    return page.findViewById<T>(id)!!
}
