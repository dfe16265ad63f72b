package am.mediastre.mediastreamplatformsdkandroid

/** What the notification and the Android Auto screen show for the current content. */
class MediastreamMiniPlayerConfig {
    var songName: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var color: Int? = null
    var imageIconUrl: String? = null
}
