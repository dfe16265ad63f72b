/*
 * Checks that ApiService parses a media config served by MockWebServer. srcList keeps only the
 * text and number entries of src as strings, so 720 becomes "720", and it drops the object, null
 * and array entries. The other fields map from their JSON keys. The two queued responses answer
 * the two calls in order: a path relative to the base URL with its query, sent with the map's
 * headers, then a full URL whose config has no src.
 */
package am.mediastre.mediastreamplatformsdkandroid.api

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiServiceTest {
    @Test
    fun mediaConfigKeepsTheTextEntriesOfSrcAndItsOtherFields() = runBlocking<Unit> {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(CONFIG))
            server.enqueue(MockResponse().setBody("""{"title":"No sources","isAudio":true}"""))
            // Given without its trailing '/', which the service adds for Retrofit.
            val api = ApiService(server.url("/").toString().removeSuffix("/"))

            val config = api.getMediaInfo("video/m1.json?player=p1", mapOf("X-Token" to "abc")).body()!!
            assertEquals(mapOf("hls" to "/media/m1.m3u8", "mp4" to "/media/m1.mp4", "q" to "720"), config.srcList)
            assertEquals("Clip one", config.title)
            assertEquals("u1", config.MDSTRMUID)
            assertEquals("acc", config.account)
            assertEquals("#FF0000", config.player?.base_color)
            assertEquals(listOf("news", "sport"), config.tags)
            assertEquals("m2", config.next)
            assertTrue(config.lowLatency)
            // The first recorded request shows the relative path joined to the base URL with its
            // query kept, and the header map sent as real headers.
            val request = server.takeRequest()
            assertEquals("/video/m1.json?player=p1", request.path)
            assertEquals("abc", request.getHeader("X-Token"))

            // A full URL is accepted in place of a relative path.
            val bare = api.getMediaInfo(server.url("/video/m2.json").toString(), emptyMap()).body()!!
            // A config with no src key gives an empty srcList, not null.
            assertTrue(bare.srcList.isEmpty())
            assertEquals("No sources", bare.title)
            assertTrue(bare.isAudio)
        }
    }

    private companion object {
        const val CONFIG = """{
            "title": "Clip one", "MDSTRMUID": "u1", "account": "acc", "next": "m2",
            "lowLatency": true, "tags": ["news", "sport"], "player": {"base_color": "#FF0000"},
            "src": {"hls": "/media/m1.m3u8", "mp4": "/media/m1.mp4", "q": 720, "dash": {"url": "/x"},
                "drm": null, "alt": ["/media/a.m3u8", "/media/b.m3u8"]}
        }"""
    }
}
