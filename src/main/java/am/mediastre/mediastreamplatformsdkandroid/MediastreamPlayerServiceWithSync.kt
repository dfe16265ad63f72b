package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.media3.common.MediaMetadata
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand

import java.lang.ref.WeakReference

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The media session service: a MediaLibraryService whose session plays on the app's
 * [MediastreamPlayer], serves Android Auto requests through [SyncMediaCallback], and keeps the
 * notification's metadata, artwork and seek buttons in step with the content.
 */
class MediastreamPlayerServiceWithSync : MediaLibraryService() {

    companion object {
        var msConfig: MediastreamPlayerConfig? = null
        var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null
        var msPlayer: WeakReference<MediastreamPlayer>? = null
        var msPlayerCallback: MediastreamPlayerCallback? = null

        /** Custom session commands of the notification's seek buttons. */
        internal const val ACTION_REWIND = "am.mediastre.mediastreamplatformsdkandroid.REWIND"
        internal const val ACTION_FORWARD = "am.mediastre.mediastreamplatformsdkandroid.FORWARD"
        internal const val SEEK_INCREMENT_MS = 10_000L

        /**
         * Stores the app's player, configs and callback, then starts the service. The session is
         * built on [player]'s ExoPlayer.
         */
        fun initializeService(
            context: Context,
            player: MediastreamPlayer,
            config: MediastreamPlayerConfig,
            miniPlayerConfig: MediastreamMiniPlayerConfig?,
            callback: MediastreamPlayerCallback?
        ) {
            msPlayer = WeakReference(player)
            msConfig = config
            msMiniPlayerConfig = miniPlayerConfig
            msPlayerCallback = callback
            context.startService(Intent(context, MediastreamPlayerServiceWithSync::class.java))
        }
    }

    internal val TAG = "MediastreamPlayerService"

    /** Extras key under which a controller's item carries its AudioItem JSON. */
    internal val mediaItem = "mediaItem"

    // Artwork of the notification: the last URL fetched with its bytes, and URLs that failed
    // (these are not fetched again).
    internal var cachedArtworkUrl: String? = null
    internal var cachedArtworkBytes: ByteArray? = null
    internal val failedArtworkUrls: MutableSet<String> = mutableSetOf()

    /** "<mediaId>:<mediaType>" of the last Android Auto request, to post each content once. */
    internal var lastAndroidAutoContentKey: String? = null

    internal val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var mediaLibrarySession: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        val player = msPlayer?.get()?.msPlayer
        if (player == null) {
            Log.e(TAG, "No MediastreamPlayer: call initializeService first")
            return
        }
        mediaLibrarySession = MediaLibrarySession.Builder(this, player, SyncMediaCallback(this)).build()
        updateNotificationActions(msConfig, msMiniPlayerConfig)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        mediaLibrarySession

    fun getMediaLibrarySession(): MediaLibrarySession? = mediaLibrarySession

    override fun onDestroy() {
        serviceScope.cancel()
        mediaLibrarySession?.release()
        mediaLibrarySession = null
        super.onDestroy()
    }

    /**
     * The artwork at [url]: null for a null URL or one that failed before. Fetched bytes are
     * cached with their URL; a fetch that gives nothing or throws marks the URL as failed.
     */
    internal suspend fun resolveArtworkBytes(url: String?): ByteArray? {
        if (url == null || url in failedArtworkUrls) return null
        val bytes = try {
            fetchArtworkBytes(url)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Artwork failed: $url", e)
            null
        }
        if (bytes == null) {
            failedArtworkUrls.add(url)
        } else {
            cachedArtworkUrl = url
            cachedArtworkBytes = bytes
        }
        return bytes
    }

    /** Replaces the current item of the session's player with one carrying this metadata. */
    internal fun applyMetadata(
        title: CharSequence?,
        artist: CharSequence?,
        album: CharSequence?,
        bytes: ByteArray?
    ) {
        val player = mediaLibrarySession?.player ?: return
        val item = player.currentMediaItem ?: return
        val metadata = item.mediaMetadata.buildUpon()
            .setTitle(title)
            .setArtist(artist)
            .setAlbumTitle(album)
            .setArtworkData(bytes, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            .build()
        player.replaceMediaItem(
            player.currentMediaItemIndex, item.buildUpon().setMediaMetadata(metadata).build()
        )
    }

    /** Shows the mini-player config's song, description and image on the session's item. */
    fun updateContentNew() {
        val miniConfig = msMiniPlayerConfig
        serviceScope.launch {
            updateContentNew(miniConfig?.imageUrl, miniConfig?.songName, miniConfig?.description, null)
        }
    }

    /**
     * Sets the session's custom layout for the content of [config]: no seek buttons for live,
     * rewind and forward [SEEK_INCREMENT_MS] for on-demand ([SyncMediaCallback] performs them).
     * [miniConfig] is the content's mini-player config; the layout does not depend on it.
     */
    fun updateNotificationActions(
        config: MediastreamPlayerConfig?,
        miniConfig: MediastreamMiniPlayerConfig?
    ) {
        val session = mediaLibrarySession ?: return
        if (config?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
            session.setCustomLayout(emptyList())
            return
        }
        session.setCustomLayout(
            listOf(
                seekButton(R.string.pip_action_rewind, R.drawable.ic_backward_10, ACTION_REWIND),
                seekButton(R.string.pip_action_forward, R.drawable.ic_forward_10, ACTION_FORWARD)
            )
        )
    }

    private fun seekButton(name: Int, icon: Int, action: String): CommandButton =
        CommandButton.Builder()
            .setDisplayName(getString(name))
            .setIconResId(icon)
            .setSessionCommand(SessionCommand(action, Bundle.EMPTY))
            .build()
}
