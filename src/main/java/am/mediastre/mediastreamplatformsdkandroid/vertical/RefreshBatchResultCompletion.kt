/*
 * Passes refreshed items on; a non-empty result first bumps queueGeneration, so
 * completePreviousBatch returns silently for older generations.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

internal suspend fun VerticalContentManager.completeRefreshBatchResult(
    reelItems: List<ReelItem>,
    onComplete: (List<ReelItem>) -> Unit
) {
    if (reelItems.isNotEmpty()) {
        queueGeneration++
    }
    onComplete(reelItems)
}
