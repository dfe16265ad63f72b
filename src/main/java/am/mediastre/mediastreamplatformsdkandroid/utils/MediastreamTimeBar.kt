package am.mediastre.mediastreamplatformsdkandroid.utils

import android.content.Context
import android.util.AttributeSet

import androidx.media3.ui.DefaultTimeBar

/**
 * The time bar of exo_playback_control_view. Behaves as DefaultTimeBar; the subclass exists so the
 * layout and its binding name the project's own type.
 */
class MediastreamTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DefaultTimeBar(context, attrs)
