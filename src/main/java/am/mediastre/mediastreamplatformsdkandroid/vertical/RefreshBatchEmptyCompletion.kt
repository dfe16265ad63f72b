/*
 * Ends a refresh batch by handing the callback an empty list.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

internal suspend fun completeRefreshBatchEmpty(onComplete: (List<ReelItem>) -> Unit) {
    onComplete(emptyList())
}
