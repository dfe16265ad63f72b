package am.mediastre.mediastreamplatformsdkandroid

import android.os.Bundle
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson

import kotlinx.coroutines.guava.future

/**
 * The session callback of [MediastreamPlayerServiceWithSync]: resolves the items controllers ask
 * to play through [OnSetMediaItems] and performs the notification's seek commands.
 */
internal class SyncMediaCallback(
    private val service: MediastreamPlayerServiceWithSync
) : MediaLibraryService.MediaLibrarySession.Callback {

    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> =
        // On the main thread: resolving the items sets up the player.
        service.serviceScope.future {
            OnSetMediaItems(mediaItems, startIndex, startPositionMs, service, this@SyncMediaCallback).invoke()
        }

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        val player = session.player
        when (customCommand.customAction) {
            MediastreamPlayerServiceWithSync.ACTION_REWIND -> player.seekTo(
                (player.currentPosition - MediastreamPlayerServiceWithSync.SEEK_INCREMENT_MS).coerceAtLeast(0)
            )
            MediastreamPlayerServiceWithSync.ACTION_FORWARD -> player.seekTo(
                player.currentPosition + MediastreamPlayerServiceWithSync.SEEK_INCREMENT_MS
            )
            else -> return super.onCustomCommand(session, controller, customCommand, args)
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }

    /** Logs the media info an Android Auto request resolved to (null when it failed). */
    fun logMediaInfo(mediaInfo: MediastreamPlayer.MediaInfoConfig?) {
        Log.d(service.TAG, "Media info: ${mediaInfo?.configMain?.let { Gson().toJson(it) }}")
    }
}
