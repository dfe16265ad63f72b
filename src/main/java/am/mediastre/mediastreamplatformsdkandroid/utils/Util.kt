package am.mediastre.mediastreamplatformsdkandroid.utils

/**
 * Shared constants.
 */
object Util {
    /**
     * Ad media types offered to the ads loader: progressive MP4 and WebM, and HLS.
     */
    val AD_MEDIA_MIME_TYPES: List<String> = listOf(
        "video/mp4",
        "video/webm",
        "application/x-mpegURL"
    )
}
