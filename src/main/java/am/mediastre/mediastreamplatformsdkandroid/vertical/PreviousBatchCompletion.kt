/*
 * Calls onComplete with zero only while the given generation still matches queueGeneration.
 */
package am.mediastre.mediastreamplatformsdkandroid.vertical

internal suspend fun VerticalContentManager.completePreviousBatch(
    generation: Int,
    onComplete: (Int) -> Unit
) {
    if (generation != queueGeneration) return

    onComplete(0)
}
