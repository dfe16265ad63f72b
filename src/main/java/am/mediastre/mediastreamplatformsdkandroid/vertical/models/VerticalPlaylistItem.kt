package am.mediastre.mediastreamplatformsdkandroid.vertical.models

import com.google.gson.annotations.SerializedName

/** Gson model of one entry of the vertical playlist. */
class VerticalPlaylistItem(
    // The media id; its config is read from the platform API.
    @SerializedName("id")
    val id: String = "",

    @SerializedName("episodeId")
    val episodeId: String? = null,

    @SerializedName("title")
    val title: String = "",

    @SerializedName("thumbnail")
    val thumbnail: String? = null,

    // Access token for this media, appended to its source URL.
    @SerializedName("accessToken")
    val accessToken: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("contentDetail")
    val contentDetail: String? = null,

    @SerializedName("order")
    val order: Int? = null,

    @SerializedName("isLocked")
    val isLocked: Boolean = false,

    @SerializedName("isLiked")
    val isLiked: Boolean = false,
)
