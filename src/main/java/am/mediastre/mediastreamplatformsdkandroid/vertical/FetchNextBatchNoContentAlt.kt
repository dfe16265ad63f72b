package am.mediastre.mediastreamplatformsdkandroid.vertical

/** Ends tail paging and reports no insertion (-1, 0), if the queue generation is still current. */
internal suspend fun fetchNextBatchNoContentAlt(
    generation: Int,
    manager: VerticalContentManager,
    onComplete: (startPosition: Int, itemCount: Int) -> Unit,
) {
    // A stale generation means the queue was replaced, so there is no state change and no
    // callback.
    if (generation != manager.queueGeneration) return
    manager.hasMoreContent = false
    onComplete(-1, 0)
}
