package am.mediastre.mediastreamplatformsdkandroid.vertical

/** Ends head paging and reports nothing prepended, if the queue generation is still current. */
internal suspend fun fetchPreviousBatchNoContentAlt(
    generation: Int,
    manager: VerticalContentManager,
    onComplete: (totalPrepended: Int) -> Unit,
) {
    // A stale generation means no state change and no callback.
    if (generation != manager.queueGeneration) return
    manager.hasPreviousContent = false
    onComplete(0)
}
