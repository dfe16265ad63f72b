package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.utils.LiveLatencyConfig

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The SDK player: one ExoPlayer, the callbacks it reports to, and the platform API calls that turn
 * a media id into a playable item.
 *
 * The platform API base URL and player id are taken from the config of each call, falling back to
 * the config this player was created with (configs built for Android Auto carry neither).
 * Every method is called on the main thread.
 */
class MediastreamPlayer(
    context: Context,
    private val config: MediastreamPlayerConfig
) {
    companion object {
        private const val TAG = "MediastreamPlayer"

        /** Time between two now-playing requests of a live audio stream. */
        private const val NOW_PLAYING_INTERVAL_MS = 15_000L
    }

    /** The media's config as the platform API answered it. */
    class MediaInfoConfig(val configMain: ConfigMain)

    val msPlayer: ExoPlayer = ExoPlayer.Builder(context).build()

    private val callbacks = mutableListOf<MediastreamPlayerCallback>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var listener: Player.Listener? = null
    private var nowPlayingJob: Job? = null
    // One service per base URL, so requests share its client and connections.
    private val apiServices = HashMap<String, ApiService>()

    // The content last asked for through getMediaInfo, and its ConfigMain (null if that failed).
    // The ConfigMain names the `next` episode; the config tells whether live content is current.
    private var currentConfig: MediastreamPlayerConfig = config
    private var currentConfigMain: ConfigMain? = null

    /** Adds a callback to report player events to; a callback already added is not added twice. */
    fun addPlayerCallback(callback: MediastreamPlayerCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    /**
     * Loads the media's config from `<base>/video/<id>.json` (on demand and episodes) or
     * `<base>/live-stream/<id>.json` (live), with `?player=<playerId>` when a player id is set.
     * Null on any failure.
     */
    suspend fun getMediaInfo(config: MediastreamPlayerConfig): MediaInfoConfig? {
        currentConfig = config
        currentConfigMain = null
        val baseUrl = baseUrl(config)
        if (baseUrl == null) {
            Log.e(TAG, "No platform API base URL")
            return null
        }
        val path = if (config.type == MediastreamPlayerConfig.VideoTypes.LIVE) "live-stream" else "video"
        val playerId = config.playerId ?: this.config.playerId
        val url = "$baseUrl/$path/${config.id}.json" + (playerId?.let { "?player=$it" } ?: "")
        return try {
            val response = apiServices.getOrPut(baseUrl) { ApiService(baseUrl) }.getMediaInfo(url, emptyMap())
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                Log.e(TAG, "Media info failed: ${response.code()} for $url")
                null
            } else {
                // Only kept while this content is still the one asked for last.
                if (currentConfig === config) currentConfigMain = body
                MediaInfoConfig(body)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Media info failed for $url", e)
            null
        }
    }

    /**
     * Builds the item for [config] from its media info: null without a source. The source is the
     * one named by the config's videoFormat, else the first. Title, artist and artwork come from
     * [miniConfig], title and artwork falling back to the ConfigMain's title and poster.
     * [forAndroidAuto] marks the item playable and not browsable. Live video gets the live offsets
     * of [LiveLatencyConfig].
     */
    fun CreateMediaItem(
        config: MediastreamPlayerConfig,
        mediaInfo: MediaInfoConfig?,
        forAndroidAuto: Boolean,
        miniConfig: MediastreamMiniPlayerConfig?
    ): MediaItem? {
        val configMain = mediaInfo?.configMain ?: return null
        val source = configMain.srcList[config.videoFormat.toString()]
            ?: configMain.srcList.values.firstOrNull() ?: return null

        val metadata = MediaMetadata.Builder()
            .setTitle(miniConfig?.songName ?: configMain.title)
            .setArtist(miniConfig?.description)
            .setArtworkUri((miniConfig?.imageUrl ?: configMain.poster)?.let { Uri.parse(it) })
        if (forAndroidAuto) metadata.setIsPlayable(true).setIsBrowsable(false)

        val item = MediaItem.Builder()
            .setMediaId(config.id ?: source)
            .setUri(source)
            .setMediaMetadata(metadata.build())
        LiveLatencyConfig.resolve(
            config.type == MediastreamPlayerConfig.VideoTypes.LIVE,
            config.playerType == MediastreamPlayerConfig.PlayerType.AUDIO,
            configMain.lowLatency
        )?.let { offsets ->
            item.setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setTargetOffsetMs(offsets.targetOffsetMs)
                    .setMinOffsetMs(offsets.minOffsetMs)
                    .setMaxOffsetMs(offsets.maxOffsetMs)
                    .setMinPlaybackSpeed(offsets.minPlaybackSpeed)
                    .setMaxPlaybackSpeed(offsets.maxPlaybackSpeed)
                    .build()
            )
        }
        return item.build()
    }

    /**
     * For live audio content: asks `<base>/live-stream/<id>/now-playing` for the current song
     * ({"song", "artist", "poster"}) and passes it to every callback's
     * onLiveAudioCurrentSongChanged, again every [NOW_PLAYING_INTERVAL_MS] while that content is
     * the current one. Any other content stops the requests; so does content whose config failed.
     */
    fun updateMetadataFromAPI() {
        nowPlayingJob?.cancel()
        val config = currentConfig
        if (currentConfigMain == null || config.type != MediastreamPlayerConfig.VideoTypes.LIVE ||
            config.playerType != MediastreamPlayerConfig.PlayerType.AUDIO
        ) return
        val url = "${baseUrl(config) ?: return}/live-stream/${config.id}/now-playing"

        nowPlayingJob = scope.launch {
            while (currentConfig === config) {
                fetchNowPlaying(url)?.let { data ->
                    if (currentConfig === config) {
                        callbacks.toList().forEach { it.onLiveAudioCurrentSongChanged(data) }
                    }
                }
                delay(NOW_PLAYING_INTERVAL_MS)
            }
        }
    }

    /**
     * Puts one listener on [msPlayer] (replacing the previous one) that reports the player's
     * states to the callbacks. When an episode whose ConfigMain names `next` ends, the callbacks
     * get nextEpisodeIncoming, and with loadNextAutomatically that episode is loaded and played.
     */
    fun playerListener(config: MediastreamPlayerConfig) {
        listener?.let { msPlayer.removeListener(it) }
        listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> callbacks.toList().forEach { it.onBuffering() }
                    Player.STATE_READY -> callbacks.toList().forEach { it.onReady() }
                    Player.STATE_ENDED -> {
                        callbacks.toList().forEach { it.onEnd() }
                        onContentEnded(config)
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                callbacks.toList().forEach { if (isPlaying) it.onPlay() else it.onPause() }
            }

            override fun onPlayerError(error: PlaybackException) {
                val details = JSONObject()
                    .put("code", error.errorCode)
                    .put("message", error.message)
                callbacks.toList().forEach {
                    it.onError(error.message)
                    it.onPlaybackErrors(details)
                }
            }
        }.also { msPlayer.addListener(it) }
    }

    /** Android Auto plays one item at a time: the player does not repeat. */
    fun disableRepeatForAndroidAuto() {
        msPlayer.repeatMode = Player.REPEAT_MODE_OFF
    }

    private fun onContentEnded(config: MediastreamPlayerConfig) {
        if (config.type != MediastreamPlayerConfig.VideoTypes.EPISODE) return
        val next = currentConfigMain?.next
        if (next.isNullOrEmpty()) return
        callbacks.toList().forEach { it.nextEpisodeIncoming(next) }
        if (!config.loadNextAutomatically) return

        val forAndroidAuto = msPlayer.currentMediaItem?.mediaMetadata?.isPlayable == true
        scope.launch {
            val nextConfig = config.copy().apply { id = next }
            val mediaInfo = getMediaInfo(nextConfig) ?: return@launch
            val miniConfig = MediastreamMiniPlayerConfig().apply {
                songName = mediaInfo.configMain.title
                description = mediaInfo.configMain.description
                imageUrl = mediaInfo.configMain.poster
            }
            val item = CreateMediaItem(nextConfig, mediaInfo, forAndroidAuto, miniConfig)
                ?: return@launch
            callbacks.toList().forEach { it.onConfigChange(miniConfig) }
            msPlayer.setMediaItem(item)
            msPlayer.prepare()
            msPlayer.play()
        }
    }

    private fun baseUrl(config: MediastreamPlayerConfig): String? =
        (config.mediastreamerBaseUrl ?: this.config.mediastreamerBaseUrl)?.trimEnd('/')

    private suspend fun fetchNowPlaying(url: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) null
                else JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Now playing failed for $url", e)
            null
        }
    }
}
