/*
 * Decides which media items a media session should play when a controller sets them. If the first
 * requested item carries a JSON `AudioItem` flagged as coming from Android Auto, the code builds
 * new player and mini-player configs and stores them in the service's shared companion state. It
 * posts a sticky event when the content changes and asks the shared player for a single
 * replacement `MediaItem`. Any other request goes back unchanged. The companion fields written
 * here (`msConfig`, `msMiniPlayerConfig`, `msPlayerCallback`) are also read by
 * `SyncPlayerCallback`, so they are set before the player calls that depend on them.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.auto.AudioItem

import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession

import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

internal class OnSetMediaItems(
    private val mediaItems: List<MediaItem>,
    private val startIndex: Int,
    private val startPositionMs: Long,
    private val service: MediastreamPlayerServiceWithSync,
    private val callback: SyncMediaCallback
) {

    suspend fun invoke(): MediaSession.MediaItemsWithStartPosition {
        // An empty request is answered with an empty list, keeping the caller's start index and
        // position.
        if (mediaItems.isEmpty()) {
            return MediaSession.MediaItemsWithStartPosition(emptyList(), startIndex, startPositionMs)
        }

        // Wrap the app's callback once so player events are handled by the service; later
        // requests reuse that wrapper, which the player holds only once.
        if (msPlayerCallback !is SyncPlayerCallback) msPlayerCallback = SyncPlayerCallback(service, msPlayerCallback)

        // Only the first media item is used
        mediaItems.first().let {
            // The key is `service.mediaItem`. Request-metadata extras take precedence, and
            // media-metadata extras are the fallback. If neither has the key, the JSON is null and
            // Gson yields a null item.
            val audioItemJson = it.requestMetadata.extras?.getString(service.mediaItem) ?: it.mediaMetadata.extras?.getString(service.mediaItem)

            // A parse failure is logged and treated like a missing item, so the request falls
            // through to the unchanged pass-through at the end.
            val audioItem: AudioItem? = try {
                Gson().fromJson(audioItemJson, AudioItem::class.java)
            } catch (e: Exception) {
                Log.e(service.TAG, "Failed to parse audio item", e)
                null
            }

            // Only Android Auto items are rebuilt. For example, an item without the flag returns
            // the original list, index and position.
            if (audioItem != null && audioItem.isFromAndroidAuto) {
                val playerConfig = MediastreamPlayerConfig().apply {
                    // Determine the video type based on mediaType
                    type = MediastreamPlayerConfig.VideoTypes.fromKey(audioItem.mediaType)

                    environment = MediastreamPlayerConfig().androidAutoPlaybackEnvironment
                    // Set the media ID
                    id = audioItem.mediaId

                    playerType = MediastreamPlayerConfig().androidAutoPlayerType
                    noAds = true

                    // Configure additional properties based on type
                    if (type == MediastreamPlayerConfig.VideoTypes.EPISODE) {
                        // This flag also decides, in `SyncPlayerCallback.onConfigChange`, whether
                        // incoming mini-player configs replace the stored one.
                        loadNextAutomatically = true
                    }
                }
                // Stored before any player call below, so callbacks fired during setup read the
                // new config.
                msConfig = playerConfig

                msMiniPlayerConfig = MediastreamMiniPlayerConfig().apply {
                    songName = audioItem.title
                    description = audioItem.subTitle
                    imageUrl = audioItem.imageUrl
                }

                // Create a unique identifier for the current content
                val currentContentKey = "${audioItem.mediaId}:${audioItem.mediaType}"

                // Reset artwork cache
                service.cachedArtworkUrl = null
                // Clearing the cached artwork ensures the notification does not show the previous
                // item's image for the new content.
                service.cachedArtworkBytes = null
                service.failedArtworkUrls.clear()

                // Only send EventBus event if content actually changed
                if (currentContentKey != service.lastAndroidAutoContentKey) {
                    // The key pairs `mediaId` with `mediaType`. Selecting the same id and type
                    // again produces the same key, so no duplicate event is posted, while the
                    // artwork cache is still reset above.
                    service.lastAndroidAutoContentKey = currentContentKey

                    EventBus.getDefault().postSticky(
                        AndroidAutoContentChangedEvent(
                            audioItem.mediaId,
                            audioItem.mediaType,
                            audioItem.title,
                            audioItem.subTitle,
                            audioItem.imageUrl
                        )
                    )
                }

                // Registers the wrapper installed above with the current player instance.
                if (msPlayerCallback != null)
                    msPlayer?.get()?.addPlayerCallback(msPlayerCallback!!)

                // The media info fetched for this config feeds both the log and `CreateMediaItem`.
                val mediaInfo: MediastreamPlayer.MediaInfoConfig? =
                    msPlayer?.get()?.getMediaInfo(playerConfig)

                callback.logMediaInfo(mediaInfo)

                val mediaItem = msPlayer?.get()?.CreateMediaItem(
                    playerConfig, mediaInfo, true, msMiniPlayerConfig
                )

                // Live content is matched by comparing the type's `typeName` string with the
                // item's raw `mediaType`.
                if (audioItem.mediaType == MediastreamPlayerConfig.VideoTypes.LIVE.typeName)
                    msPlayer?.get()?.updateMetadataFromAPI()

                // Listener setup runs after the media item is built.
                msPlayer?.get()?.playerListener(playerConfig)
                // Disable repeat mode for Android Auto
                msPlayer?.get()?.disableRepeatForAndroidAuto()

                // Index 0 is used because the list holds at most one item. If `CreateMediaItem`
                // returns null, the session gets an empty list.
                return MediaSession.MediaItemsWithStartPosition(
                    mediaItem?.let { item -> mutableListOf(item) } ?: emptyList(), 0, startPositionMs
                )
            }
        }

        return MediaSession.MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs)
    }
}
