package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context
import android.content.SharedPreferences

/**
 * The reels player settings the user changes from a page (mute, metadata visibility), kept in
 * SharedPreferences so they hold for every page and survive a new player.
 */
internal class ReelsPreferencesManager private constructor(private val appContext: Context) {
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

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

        @Volatile
        private var instance: ReelsPreferencesManager? = null

        /** The manager of [context]'s application; a new application gets a new manager. */
        fun getInstance(context: Context): ReelsPreferencesManager {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.appContext === app }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.appContext === app }
                    ?: ReelsPreferencesManager(app).also { instance = it }
            }
        }
    }
}
