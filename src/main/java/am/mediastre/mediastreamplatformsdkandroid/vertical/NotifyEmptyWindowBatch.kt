package am.mediastre.mediastreamplatformsdkandroid.vertical

/**
 * Reports a window batch that produced nothing: no start position and no items.
 */
internal fun notifyEmptyWindowBatch(onComplete: (Int, Int) -> Unit) {
    // -1 is never a valid adapter index, and a count of 0 means nothing was inserted.
    onComplete(-1, 0)
}
