package am.mediastre.mediastreamplatformsdkandroid.vertical

/** Ends head paging and reports nothing prepended, if the queue generation is still current. */
internal suspend fun fetchPreviousBatchNoContent(
    generation: Int,
    manager: VerticalContentManager,
    onComplete: (totalPrepended: Int) -> Unit,
) {
    if (generation != manager.queueGeneration) return
    // Stop head-paging
    manager.hasPreviousContent = false
    // Reports zero prepended after head paging is already switched off.
    onComplete(0)
}
