/*
 * Builds a ReelItem for one playlist item from its fetched config, returning null when the config
 * has no sources or loading throws.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistResponse
import android.util.Log
import kotlinx.coroutines.CancellationException

internal suspend fun VerticalContentManager.loadPreviousReelItem(
    item: VerticalPlaylistItem,
    body: VerticalPlaylistResponse?
): ReelItem? {
    return try {
        val vodConfig = getConfig(item.id)
        // An item with no playable source is dropped, not built.
        if (vodConfig.srcList.isEmpty()) {
            return null
        }
        // The total is null when body is null.
        createReelItem(item, vodConfig, body?.total)
    } catch (e: CancellationException) {
        // A cancelled caller stops here instead of getting a null item.
        throw e
    } catch (e: Exception) {
        // Other errors are logged and turned into null, so the caller gets no exception.
        Log.w("VerticalContentManager", "Skipping ${item.id}: ${e.message}")
        null
    }
}
