package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.annotations.SerializedName

// Gson models of ConfigMain's nested objects. Only the fields the SDK reads are declared; Gson
// skips the rest of each object.

class Itg

class PlayAnywhere

class AdInsertionGoogle

class Ads

class Logo

/** The player's look. */
class Player(
    // Main colour of the player, e.g. "#FF0000"; colours the time bar and the buffering bar.
    @SerializedName("base_color")
    val base_color: String? = null,
)

class YouboraCustoms

class ShowInfo

class Subtitle

class dvrWindowOffset

class Preview
