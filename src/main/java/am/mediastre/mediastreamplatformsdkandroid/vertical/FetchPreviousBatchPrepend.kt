package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistResponse

import android.util.Log

/**
 * Updates head paging state, prepends the deduplicated items and reports how many were
 * prepended; drops the items if the queue was replaced meanwhile.
 */
internal fun fetchPreviousBatchPrepend(
    generation: Int,
    manager: VerticalContentManager,
    reelItems: List<ReelItem>,
    body: VerticalPlaylistResponse?,
    count: Int,
    onComplete: (totalPrepended: Int) -> Unit,
) {
    // Results for a replaced queue are dropped without calling onComplete.
    if (generation != manager.queueGeneration) {
        Log.w(
            "VerticalContentManager",
            "fetchPreviousBatch: queue replaced mid-flight, dropping ${reelItems.size} item(s)",
        )
        return
    }
    // Without a server flag, a full batch implies more may precede it
    manager.hasPreviousContent = body?.hasPrevious ?: (reelItems.size >= count)
    // With count 20 and no body, 20 items keep head paging on and 12 end it. The callback receives
    // prependItems' result, not reelItems.size.
    onComplete(manager.mediaProvider.prependItems(manager.dedupeAgainstQueue(reelItems)))
}
