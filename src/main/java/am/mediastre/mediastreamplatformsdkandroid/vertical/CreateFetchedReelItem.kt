package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistResponse

import android.util.Log

import kotlinx.coroutines.CancellationException

/* Loads the item's configuration and creates a reel item; null when it has no sources or loading fails. */
internal suspend fun createFetchedReelItem(
    manager: VerticalContentManager,
    item: VerticalPlaylistItem,
    body: VerticalPlaylistResponse?,
): ReelItem? {
    return try {
        val config = manager.getConfig(item.id)
        // A config with no sources gives nothing playable, so it is dropped the same way as a
        // failed load.
        if (config.srcList.isEmpty()) null
        else manager.createReelItem(item, config, body?.total)
    } catch (e: CancellationException) {
        // A cancelled caller stops here instead of getting a null item.
        throw e
    } catch (e: Exception) {
        // Failures are logged and turned into null rather than thrown to the caller.
        Log.w("VerticalContentManager", "Skipping ${item.id}: ${e.message}")
        null
    }
}
