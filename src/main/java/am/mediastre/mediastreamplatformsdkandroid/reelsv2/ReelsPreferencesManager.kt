package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context
import android.content.SharedPreferences

/**
 * The reels player settings the user changes from a page (mute, metadata visibility), kept in
 * SharedPreferences so they hold for every page and survive a new player.
 */
internal class ReelsPreferencesManager private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Whether the reels play muted. Default false. */
    var isMuted: Boolean
        get() = prefs.getBoolean(KEY_MUTED, false)
        set(value) = prefs.edit().putBoolean(KEY_MUTED, value).apply()

    /** Whether title, description, date and tags are shown. Default true. */
    var isMetadataVisible: Boolean
        get() = prefs.getBoolean(KEY_METADATA_VISIBLE, true)
        set(value) = prefs.edit().putBoolean(KEY_METADATA_VISIBLE, value).apply()

    companion object {
        private const val PREFS_NAME = "mediastream_reels_preferences"
        private const val KEY_MUTED = "is_muted"
        private const val KEY_METADATA_VISIBLE = "is_metadata_visible"

        /**
         * The settings of [context]'s application. They live in its SharedPreferences, which the
         * platform keeps once per process, so a manager holds no state of its own.
         */
        fun getInstance(context: Context): ReelsPreferencesManager = ReelsPreferencesManager(context)
    }
}
