package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistItem

import android.util.Log

import kotlinx.coroutines.CancellationException

/**
 * Loads one playlist item's config via `getConfig` and builds a [ReelItem] from it, or returns
 * null (after a warning) on an empty srcList or a load failure.
 */
internal suspend fun loadReelItem(
    manager: VerticalContentManager,
    item: VerticalPlaylistItem,
    total: Int?,
): ReelItem? {
    return try {
        val config = manager.getConfig(item.id)
        // An empty srcList yields null instead of a ReelItem; this return leaves the try early.
        if (config.srcList.isEmpty()) {
            Log.w(
                "VerticalContentManager",
                "Skipping ${item.id}: empty srcList",
            )
            return null
        }
        manager.createReelItem(item, config, total)
    } catch (e: CancellationException) {
        // A cancelled caller stops here instead of getting a null item.
        throw e
    } catch (e: Exception) {
        Log.w(
            "VerticalContentManager",
            "Skipping ${item.id}: ${e.message}",
        )
        null
    }
}
