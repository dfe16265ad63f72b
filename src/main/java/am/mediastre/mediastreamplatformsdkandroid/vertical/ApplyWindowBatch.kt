package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

/**
 * Replaces the provider's items with a fetched window batch and reports the
 * adapter start index together with the number of items added.
 */
internal fun applyWindowBatch(
    manager: VerticalContentManager,
    serverHasPrevious: Boolean,
    reelItems: List<ReelItem>,
    onComplete: (Int, Int) -> Unit,
    adapterStartIndex: Int,
) {
    manager.queueGeneration++
    manager.hasPreviousContent = serverHasPrevious
    manager.hasMoreContent = true
    // The provider is emptied first, so the batch replaces the window and added counts only items
    // from this batch.
    manager.mediaProvider.clear()
    val (_, added) = manager.mediaProvider.addItems(reelItems)
    onComplete(adapterStartIndex, added)
}
