/*
 * Fetches one playlist item's config and wraps it as a ReelItem, or returns null when there is no
 * source or the fetch fails.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistResponse
import android.util.Log
import kotlinx.coroutines.CancellationException

internal suspend fun VerticalContentManager.loadRefreshReelItem(
    item: VerticalPlaylistItem,
    body: VerticalPlaylistResponse?
): ReelItem? {
    return try {
        val vodConfig = getConfig(item.id)
        // Without sources there is nothing to play, so the item is skipped.
        if (vodConfig.srcList.isEmpty()) {
            return null
        }
        // A missing body passes a null total.
        createReelItem(item, vodConfig, body?.total)
    } catch (e: CancellationException) {
        // A cancelled caller stops here instead of getting a null item.
        throw e
    } catch (e: Exception) {
        // Non-cancellation errors are logged and yield null instead of propagating.
        Log.w("VerticalContentManager", "Skipping ${item.id}: ${e.message}")
        null
    }
}
