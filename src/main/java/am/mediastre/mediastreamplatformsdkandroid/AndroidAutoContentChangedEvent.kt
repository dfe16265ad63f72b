package am.mediastre.mediastreamplatformsdkandroid

/** Posted (sticky) on the EventBus when Android Auto starts content other than the last. */
data class AndroidAutoContentChangedEvent(
    val mediaId: String?,
    val mediaType: String?,
    val title: String?,
    val subTitle: String?,
    val imageUrl: String?
)
