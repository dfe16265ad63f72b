/*
 * Holds the player configuration read from JSON with Gson, each field bound to its key through
 * SerializedName, plus a custom deserializer that also collects the "src" entries into srcList.
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, so
 * keys missing from the JSON keep their defaults. srcList is a var so the deserializer can replace
 * it after Gson has filled the other fields.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * A field's name does not always match its JSON key: "dvr" lands in dvrWindowOffset and
 * "date_created" in date. srcList has no SerializedName and is rebuilt by SrcDeserializer rather
 * than read directly.
 */
class ConfigMain(
    @SerializedName("MDSTRMPID")
    val MDSTRMPID : String ? = null,

    @SerializedName("MDSTRMSID")
    val MDSTRMSID : String ? = null,

    @SerializedName("MDSTRMUID")
    val MDSTRMUID : String ? = null,

    @SerializedName("MDSTRMPID_DVR")
    val MDSTRMPID_DVR : String ? = null,

    @SerializedName("itg")
    val itg : Itg? = null,

    @SerializedName("playAnywhere")
    val playAnywhere : PlayAnywhere ? = null,

    @SerializedName("account")
    val account : String? = null, // Account ID of the media.

    @SerializedName("ad_insertion_google")
    val ad_insertion_google : AdInsertionGoogle ? = null,

    @SerializedName("ads")
    val ads : Ads ? = null,

    @SerializedName("closed_access")
    val closed_access : Boolean  = false,

    @SerializedName("hasAW")
    val hasAW : Boolean = false,

    @SerializedName("isAudio")
    val isAudio : Boolean = false,

    @SerializedName("logo")
    val logo : Logo ? = null,

    @SerializedName("pip")
    val pip : Boolean = false,

    @SerializedName("player")
    val player : Player ? = null,

    @SerializedName("preview_thumbnail")
    val preview_thumbnail : String  = "",  // Path to preview thumbnail.

    @SerializedName("show_status")
    val show_status : Boolean = false,

    @SerializedName("show_timeline_time")
    val show_timeline_time : Boolean = false,

    @SerializedName("show_title")
    val show_title : Boolean = false,

    @SerializedName("speed_in_control_bar")
    val speed_in_control_bar : Boolean = false,
    
    var srcList : HashMap<String,String> = HashMap(),

    @SerializedName("title")
    val title : String ? = null,

    @SerializedName("poster")
    val poster : String ? = null,

    @SerializedName("youbora_customs")
    val youbora_customs : YouboraCustoms ? = null,

    @SerializedName("prev")
    val prev : String ?= null, //Prev video ID.

    @SerializedName("next")
    val next : String ?= null, //Next video ID.

    @SerializedName("nextEpisodeTime")
    val nextEpisodeTime : Int ? = null,

    @SerializedName("showTitle")
    val showTitle : String  ?= null,

    @SerializedName("waveform")
    val waveform : String ? = null,

    @SerializedName("season")
    val season : String ? = null, // Season of the current video.

    @SerializedName("show_info")
    val show_info : ShowInfo ? = null,

    // list of captions.
    @SerializedName("subtitles")
    val subtitles : List<Subtitle> ?= null,

    // DVR Element.
    @SerializedName("dvr")
    val dvrWindowOffset : dvrWindowOffset ? = null,


    @SerializedName("comscore_customs")
    val comscore_customs : HashMap<String, String> ? = null,


    @SerializedName("preview")
    val preview : Preview ? = null,

    @SerializedName("tags")
    val tags : List<String>? = null,

    //  Date of the media.
    @SerializedName("date_created")
    val date : String ? = null,

    @SerializedName("description")
    val description : String ? = null,

    @SerializedName("lowLatency")
    val lowLatency: Boolean = false,
){
    /** Deserializes the config and collects the non-object entries of "src" into srcList. */
    class SrcDeserializer : JsonDeserializer<ConfigMain> {
        /**
         * Register this on a GsonBuilder for ConfigMain to get srcList filled. json, typeOfT and
         * context are nullable per the interface, and neither typeOfT nor context is used.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ConfigMain {
            // A fresh Gson with no adapters registered does the field mapping, so this call does
            // not come back into this deserializer and cannot recurse.
            val configMain: ConfigMain = Gson().fromJson(json, ConfigMain::class.java)
            // Any value Gson read for a literal "srcList" key is dropped, so after this method the
            // map holds only entries taken from "src".
            configMain.srcList = HashMap()
            if (json is JsonObject) {
                json.asJsonObject.apply {
                    // When "src" is absent or is not an object, such as a plain string URL,
                    // srcList stays empty.
                    if (this.has("src") && this["src"] is JsonObject) {
                        this.getAsJsonObject("src").apply {
                            this.entrySet().forEach { entry ->
                                if (!entry.value.isJsonObject) {
                                    // Object values are skipped and other values are read as text,
                                    // e.g. {"hls":"a.m3u8","q":720,"x":{}} gives {hls=a.m3u8,
                                    // q=720}. A value with no text (null, an array of several) is
                                    // skipped too. A repeated key keeps the last value.
                                    runCatching { entry.value.asString }
                                        .onSuccess { configMain.srcList[entry.key] = it }
                                }
                            }
                        }
                    }
                }
            }
            // The returned object carries Gson's field values plus the freshly built srcList; no
            // other field is changed here.
            return configMain
        }
    }
}
