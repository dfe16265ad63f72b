/*
 * Same reset as resetWindowBatch: flags cleared before the callback gets -1, 0.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

internal suspend fun VerticalContentManager.resetWindowBatchAlt(onComplete: (Int, Int) -> Unit) {
    hasMoreContent = false
    hasPreviousContent = false
    onComplete(-1, 0)
}
