package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import android.util.Log

/**
 * Appends the deduplicated items and reports the start position and count added; drops the
 * items if the queue was replaced meanwhile.
 */
internal suspend fun fetchNextBatchAppend(
    generation: Int,
    manager: VerticalContentManager,
    reelItems: List<ReelItem>,
    onComplete: (startPosition: Int, itemCount: Int) -> Unit,
) {
    // Results for a replaced queue are dropped without calling onComplete.
    if (generation != manager.queueGeneration) {
        Log.w(
            "VerticalContentManager",
            "fetchNextBatch: queue replaced mid-flight, dropping ${reelItems.size} item(s)",
        )
        return
    }
    // Deduplicated against the current queue first; the callback gets addItems' count, not
    // reelItems.size.
    val (startPosition, added) =
        manager.mediaProvider.addItems(manager.dedupeAgainstQueue(reelItems))
    onComplete(startPosition, added)
}
