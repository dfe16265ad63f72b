/*
 * Robolectric tests drive MediastreamPlayerServiceWithSync against a MockWebServer that serves
 * media configs, a now-playing document and one small PNG, and that records every request path so
 * tests can count fetches. setUp starts the server, builds a MediastreamPlayer aimed at it, passes
 * player, config and callback to initializeService and only then creates the service. Tests act
 * through the media library session, through updateContentNew or through player calls, and then
 * poll with waitFor, because replies arrive on other threads or later looper turns. tearDown
 * destroys the service, stops the server, clears sticky EventBus events and nulls the companion
 * fields, so no state carries into the next test.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.auto.AudioItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.waitFor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionResult

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MediastreamPlayerServiceWithSyncTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Synchronized because the dispatcher appends from MockWebServer's own threads while the test
     * thread reads and counts.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Filled only by the proxy callback below, one entry per nextEpisodeIncoming call.
     */
    private val nextEpisodes = mutableListOf<String>()
    private lateinit var png: ByteArray
    private lateinit var base: String
    private lateinit var player: MediastreamPlayer
    private lateinit var controller: ServiceController<MediastreamPlayerServiceWithSync>
    private lateinit var service: MediastreamPlayerServiceWithSync

    /** The app's callback: records nextEpisodeIncoming, ignores the rest. */
    private val appCallback = Proxy.newProxyInstance(
        MediastreamPlayerCallback::class.java.classLoader, arrayOf(MediastreamPlayerCallback::class.java)
    ) { proxy, method, args ->
        when (method.name) {
            "nextEpisodeIncoming" -> {
                // The proxy answers every callback method: only nextEpisodeIncoming records its
                // first argument, equals compares identity, hashCode is 0 and the rest return
                // null.
                nextEpisodes.add(args[0] as String)
                null
            }
            "equals" -> proxy === args[0]
            "hashCode" -> 0
            else -> null
        }
    } as MediastreamPlayerCallback

    @Before
    fun setUp() {
        // A real 4x4 PNG, so artwork decoding gets valid image bytes for /art.png and /song.png.
        png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Routing goes by encodedPath, so the "?player=p1" query does not change the answer, while
        // the recorded path keeps it. Paths not listed get 404, which is how id "none" and
        // missing.png fail.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request.path!!)
                val body = when (request.requestUrl!!.encodedPath) {
                    "/video/ep1.json" -> media("ep1", "Episode one", """"next": "ep2",""")
                    "/video/ep2.json" -> media("ep2", "Episode two", """"description": "Second",""")
                    "/live-stream/radio.json" -> media("radio", "Radio", """"isAudio": true,""")
                    "/live-stream/tv.json" -> media("tv", "TV", """"lowLatency": true,""")
                    "/live-stream/radio/now-playing" ->
                        """{"song": "Blue Hour", "artist": "Demo Band", "poster": "$base/song.png"}"""
                    "/art.png", "/song.png" -> return MockResponse().setBody(Buffer().write(png))
                    else -> return MockResponse().setResponseCode(404)
                }
                // Each config's poster and sources point back at this server through base, as
                // built by media().
                return MockResponse().setBody(body)
            }
        }
        server.start()
        base = server.url("/").toString().removeSuffix("/")

        // playerId p1 is what the requests show as "?player=p1".
        val config = MediastreamPlayerConfig().apply { id = "ep1"; mediastreamerBaseUrl = base; playerId = "p1" }
        player = MediastreamPlayer(app, config)
        MediastreamPlayerServiceWithSync.initializeService(app, player, config, null, appCallback)
        // create() runs onCreate after initializeService has been given the player.
        controller = Robolectric.buildService(MediastreamPlayerServiceWithSync::class.java).create()
        service = controller.get()
    }

    @After
    fun tearDown() {
        controller.destroy()
        server.shutdown()
        EventBus.getDefault().removeAllStickyEvents()
        msConfig = null
        msMiniPlayerConfig = null
        msPlayer = null
        msPlayerCallback = null
    }

    @Test
    fun androidAutoRequestResolvesOnePlayableItemAndPostsEachContentOnce() {
        // single() also asserts that exactly one item comes back. Its URI uses the hls source, not
        // mp3, and its metadata comes from the AudioItem, not the config title "Episode one".
        val item = request(listOf(autoItem("ep1", "video"))).mediaItems.single()

        assertEquals("ep1", item.mediaId)
        assertEquals("$base/media/ep1.m3u8", item.localConfiguration!!.uri.toString())
        assertEquals("Title ep1", item.mediaMetadata.title.toString())
        assertEquals("Sub ep1", item.mediaMetadata.artist.toString())
        assertEquals("$base/art.png", item.mediaMetadata.artworkUri.toString())
        assertEquals(true, item.mediaMetadata.isPlayable)
        assertEquals(false, item.mediaMetadata.isBrowsable)
        // Same instance: the item returned to the controller is the one the player now holds.
        assertSame(item, player.msPlayer.currentMediaItem)
        assertTrue(requests.contains("/video/ep1.json?player=p1"))
        val event = EventBus.getDefault().getStickyEvent(AndroidAutoContentChangedEvent::class.java)
        assertEquals(AndroidAutoContentChangedEvent("ep1", "video", "Title ep1", "Sub ep1", "$base/art.png"), event)

        // With the event removed, repeating the same content must post nothing new, which shows
        // each content is posted once.
        EventBus.getDefault().removeStickyEvent(event)
        assertEquals("ep1", request(listOf(autoItem("ep1", "video"))).mediaItems.single().mediaId)
        assertNull(EventBus.getDefault().getStickyEvent(AndroidAutoContentChangedEvent::class.java))
    }

    @Test
    fun itemsWithoutAudioItemJsonPassThroughUnchanged() {
        val items = listOf(plainItem("a"), plainItem("b"))

        // Plain items carry no AudioItem JSON, so index 1 and position 5000 must come back as
        // given.
        val result = request(items, startIndex = 1, startPositionMs = 5_000)

        assertEquals(items, result.mediaItems)
        assertEquals(1, result.startIndex)
        assertEquals(5_000, result.startPositionMs)
        assertEquals("b", player.msPlayer.currentMediaItem!!.mediaId)
        // No config fetch and no event for pass-through items.
        assertTrue(requests.isEmpty())
        assertNull(EventBus.getDefault().getStickyEvent(AndroidAutoContentChangedEvent::class.java))
    }

    @Test
    fun liveVideoItemCarriesLiveLatencyOffsetsAndLiveAudioNone() {
        val config = MediastreamPlayerConfig().apply { id = "tv"; type = MediastreamPlayerConfig.VideoTypes.LIVE }
        // await runs the suspend call on the main dispatcher and waits for it.
        val info = await { player.getMediaInfo(config) }!!

        val item = player.CreateMediaItem(config, info, false, null)!!

        // A LIVE type is fetched from /live-stream/ rather than /video/.
        assertTrue(requests.contains("/live-stream/tv.json?player=p1"))
        assertEquals("TV", item.mediaMetadata.title.toString())
        assertNull(item.mediaMetadata.isPlayable)
        val live = item.liveConfiguration
        // Expected live latency window for the tv config (lowLatency true): target 4 s within 1–15
        // s, speed held between 0.9 and 1.04.
        assertEquals(4_000L, live.targetOffsetMs)
        assertEquals(1_000L, live.minOffsetMs)
        assertEquals(15_000L, live.maxOffsetMs)
        assertEquals(0.9f, live.minPlaybackSpeed)
        assertEquals(1.04f, live.maxPlaybackSpeed)
        val audio = config.copy().apply { playerType = MediastreamPlayerConfig.PlayerType.AUDIO }
        // With playerType AUDIO, the same info yields an item with no live configuration.
        assertSame(MediaItem.LiveConfiguration.UNSET, player.CreateMediaItem(audio, info, false, null)!!.liveConfiguration)
        val unknown = config.copy().apply { id = "none" }
        // id "none" gets a 404, and getMediaInfo returns null.
        assertNull(await { player.getMediaInfo(unknown) })
    }

    @Test
    fun updateContentNewFetchesArtworkOnceAndNeverRetriesAFailedUrl() {
        // Gives the player a current item for updateContentNew to rewrite.
        player.msPlayer.setMediaItem(plainItem("a"))
        msMiniPlayerConfig = MediastreamMiniPlayerConfig().apply {
            songName = "Song"; description = "Artist"; imageUrl = "$base/art.png"
        }

        show("Song")
        val metadata = player.msPlayer.mediaMetadata
        assertEquals("Artist", metadata.artist.toString())
        assertTrue(metadata.artworkData!!.isNotEmpty())
        // The bytes on the item are the service's cached bytes, keyed by cachedArtworkUrl.
        assertArrayEquals(service.cachedArtworkBytes, metadata.artworkData)
        assertEquals("$base/art.png", service.cachedArtworkUrl)
        show("Song again")
        assertArrayEquals(service.cachedArtworkBytes, player.msPlayer.mediaMetadata.artworkData)
        // Two shows with the same URL, one fetch: the second show uses the cache.
        assertEquals(1, requests.count { it == "/art.png" })

        msMiniPlayerConfig!!.imageUrl = "$base/missing.png"
        show("No art")
        assertNull(player.msPlayer.mediaMetadata.artworkData)
        // A 404 leaves no artwork and records the URL as failed.
        assertTrue(service.failedArtworkUrls.contains("$base/missing.png"))
        show("Still no art")
        // Still one request after two shows: a failed URL is not asked for again.
        assertEquals(1, requests.count { it == "/missing.png" })
    }

    @Test
    fun liveAudioSongChangeUpdatesMiniPlayerConfigAndItemMetadata() {
        val config = MediastreamPlayerConfig().apply {
            id = "radio"; type = MediastreamPlayerConfig.VideoTypes.LIVE
            playerType = MediastreamPlayerConfig.PlayerType.AUDIO
            fillAutomaticallyAudioNotification = true; notificationColor = Color.RED
        }
        msConfig = config
        msMiniPlayerConfig = MediastreamMiniPlayerConfig().apply { songName = "Radio" }
        // Connects player callbacks to the service, the path the now-playing update takes here.
        player.addPlayerCallback(SyncPlayerCallback(service, null))
        val info = await { player.getMediaInfo(config) }
        player.msPlayer.setMediaItem(player.CreateMediaItem(config, info, true, msMiniPlayerConfig)!!)

        player.updateMetadataFromAPI()
        // Artwork is the last thing to arrive, since song.png is fetched after the text fields are
        // set.
        waitFor { player.msPlayer.mediaMetadata.artworkData != null }

        assertEquals("Blue Hour", msMiniPlayerConfig!!.songName)
        assertEquals("Demo Band", msMiniPlayerConfig!!.description)
        assertEquals("$base/song.png", msMiniPlayerConfig!!.imageUrl)
        // color takes the config's notificationColor, RED here.
        assertEquals(Color.RED, msMiniPlayerConfig!!.color)
        val metadata = player.msPlayer.mediaMetadata
        assertEquals("Blue Hour", metadata.title.toString())
        assertEquals("Demo Band", metadata.artist.toString())
        assertEquals(1, requests.count { it == "/live-stream/radio/now-playing" })
        // Asked again after the interval while the stream is current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Polled because the second request lands on the server thread after the looper advance.
        waitFor { requests.count { it == "/live-stream/radio/now-playing" } == 2 }
    }

    @Test
    fun endedEpisodeWithNextReachesTheAppAndPlaysTheNextEpisode() {
        // Asked twice in one session, the app still hears of the next episode once.
        request(listOf(autoItem("ep1", "episode")))
        // Same content twice, yet nextEpisodes must end as exactly ["ep2"].
        request(listOf(autoItem("ep1", "episode")))
        player.msPlayer.play()

        // The stand-in player ends an on-demand item after 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // Waits for both: ep2 is current and playback has resumed.
        waitFor { player.msPlayer.currentMediaItem?.mediaId == "ep2" && player.msPlayer.isPlaying }

        assertEquals(listOf("ep2"), nextEpisodes)
        assertTrue(requests.contains("/video/ep2.json?player=p1"))
        // The mini player config now holds ep2's title, description and poster from its fetched
        // config.
        assertEquals("Episode two", msMiniPlayerConfig!!.songName)
        assertEquals("Second", msMiniPlayerConfig!!.description)
        assertEquals("$base/ep2.png", msMiniPlayerConfig!!.imageUrl)
        assertEquals("Episode two", player.msPlayer.mediaMetadata.title.toString())
    }

    @Test
    fun customLayoutFollowsTheContentAndItsCommandsSeek() {
        // Something in setUp started this service class; the shadow application records it as the
        // last started service.
        assertEquals(
            MediastreamPlayerServiceWithSync::class.java.name,
            shadowOf(app).nextStartedService.component!!.className
        )
        val session = service.getMediaLibrarySession()!!
        val layout = session.customLayout
        // Two buttons in this order: rewind, then forward.
        assertEquals(listOf(R.drawable.ic_backward_10, R.drawable.ic_forward_10), layout.map { it.iconResId })
        assertEquals(app.getString(R.string.pip_action_rewind), layout[0].displayName)
        assertEquals(app.getString(R.string.pip_action_forward), layout[1].displayName)
        player.msPlayer.setMediaItem(plainItem("a"))
        player.msPlayer.prepare()
        shadowOf(Looper.getMainLooper()).idle()
        // Start 15 s in, so a 10 s step each way stays inside the item: 15000 - 10000 = 5000, then
        // 5000 + 10000 = 15000.
        player.msPlayer.seekTo(15_000)

        // Sent as a controller would send it; get() blocks until the session answers.
        val rewind = session.sendCustomCommandFromController(layout[0].sessionCommand!!, Bundle.EMPTY).get()
        assertEquals(SessionResult.RESULT_SUCCESS, rewind.resultCode)
        assertEquals(5_000L, player.msPlayer.currentPosition)
        session.sendCustomCommandFromController(layout[1].sessionCommand!!, Bundle.EMPTY).get()
        assertEquals(15_000L, player.msPlayer.currentPosition)

        // A LIVE config removes both seek buttons from the layout.
        service.updateNotificationActions(
            MediastreamPlayerConfig().apply { type = MediastreamPlayerConfig.VideoTypes.LIVE }, null
        )
        assertTrue(session.customLayout.isEmpty())
    }

    /**
     * extra is a JSON fragment ending in a comma, spliced in before "poster"; every config has mp3
     * and hls sources.
     */
    private fun media(id: String, title: String, extra: String) =
        """{"title": "$title", $extra "poster": "$base/$id.png",
            "src": {"mp3": "$base/media/$id.mp3", "hls": "$base/media/$id.m3u8"}}"""

    /**
     * No request metadata, so the service has no AudioItem JSON to read.
     */
    private fun plainItem(id: String) = MediaItem.Builder().setMediaId(id).setUri("$base/media/$id.mp4").build()

    /** An item as Android Auto sends it: its AudioItem JSON in the request extras. */
    private fun autoItem(id: String, type: String): MediaItem {
        val audioItem = AudioItem(id, type, "Title $id", "Sub $id", "$base/art.png", true)
        // The JSON goes under the service's own mediaItem key, which is where it looks for the
        // AudioItem.
        val extras = Bundle().apply { putString(service.mediaItem, Gson().toJson(audioItem)) }
        return MediaItem.Builder().setMediaId(id)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setExtras(extras).build())
            .build()
    }

    /** Sends [items] the way a controller does and waits until the player has the answer. */
    private fun request(
        items: List<MediaItem>, startIndex: Int = 0, startPositionMs: Long = 0
    ): MediaSession.MediaItemsWithStartPosition {
        // The future completes asynchronously, so it is polled before get().
        val future = service.getMediaLibrarySession()!!.setMediaItemsFromController(items, startIndex, startPositionMs)
        waitFor { future.isDone }
        return future.get()
    }

    /** Shows [songName] through updateContentNew and waits until the item has it. */
    private fun show(songName: String) {
        msMiniPlayerConfig!!.songName = songName
        service.updateContentNew()
        // The wait ends only when the item's title shows this update, so the next step sees its
        // result.
        waitFor { player.msPlayer.mediaMetadata.title?.toString() == songName }
    }

    private fun <T> await(block: suspend () -> T): T {
        // When waitFor sees the deferred complete, await returns at once, so runBlocking does not
        // block.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        waitFor { result.isCompleted }
        return runBlocking { result.await() }
    }
}
