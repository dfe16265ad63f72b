package am.mediastre.mediastreamplatformsdkandroid.vertical

/** Ends tail paging and reports no insertion (-1, 0), if the queue generation is still current. */
internal suspend fun fetchNextBatchNoContent(
    generation: Int,
    manager: VerticalContentManager,
    onComplete: (startPosition: Int, itemCount: Int) -> Unit,
) {
    // Only the live queue may end paging
    if (generation != manager.queueGeneration) return
    // Cleared before the callback, so its handler already sees paging as ended.
    manager.hasMoreContent = false
    // A start position of -1 with zero items means nothing was inserted.
    onComplete(-1, 0)
}
