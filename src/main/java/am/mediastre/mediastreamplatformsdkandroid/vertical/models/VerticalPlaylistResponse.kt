package am.mediastre.mediastreamplatformsdkandroid.vertical.models

import com.google.gson.annotations.SerializedName

/**
 * Gson model of one page of the vertical playlist. For a startFrom request, [startIndex] is the
 * position of the requested item in [medias] and [hasPrevious] tells whether items precede the
 * page.
 */
class VerticalPlaylistResponse(
    @SerializedName("medias")
    val medias: List<VerticalPlaylistItem>? = null,

    // Number of items in the whole playlist.
    @SerializedName("total")
    val total: Int? = null,

    @SerializedName("startIndex")
    val startIndex: Int? = null,

    @SerializedName("hasPrevious")
    val hasPrevious: Boolean? = null,
)
