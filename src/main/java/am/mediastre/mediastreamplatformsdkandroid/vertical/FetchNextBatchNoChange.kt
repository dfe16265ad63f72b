package am.mediastre.mediastreamplatformsdkandroid.vertical

/**
 * Reports no insertion (-1, 0) without changing the paging state, if the queue generation is
 * still current.
 */
internal suspend fun fetchNextBatchNoChange(
    generation: Int,
    manager: VerticalContentManager,
    onComplete: (startPosition: Int, itemCount: Int) -> Unit,
) {
    if (generation != manager.queueGeneration) return
    // hasMoreContent is left as is; only the callback fires.
    onComplete(-1, 0)
}
