/*
 * Hands the callback an empty list without reading or changing manager state.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

internal suspend fun completeRefreshBatchEmptyFallback(onComplete: (List<ReelItem>) -> Unit) {
    onComplete(emptyList())
}
