package am.mediastre.mediastreamplatformsdkandroid.auto

import com.google.gson.annotations.SerializedName

/** Gson model of the item JSON a media browser puts in a media item's extras. */
class AudioItem(
    @SerializedName("mediaId")
    val mediaId: String? = null,

    // A VideoTypes typeName: "live", "video" or "episode".
    @SerializedName("mediaType")
    val mediaType: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("subTitle")
    val subTitle: String? = null,

    @SerializedName("imageUrl")
    val imageUrl: String? = null,

    @SerializedName("isFromAndroidAuto")
    val isFromAndroidAuto: Boolean = false,
)
