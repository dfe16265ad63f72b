package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.graphics.Color

import androidx.media3.ui.DefaultTimeBar

/** Applies the look the platform API sends to the player's views. */
object MediastreamPlayerCustomizer {
    /**
     * Colours [timeBar] from [baseColor] (e.g. "#FF0000"), or [defaultColor] when it is null,
     * empty or unparseable: played part and scrubber take the colour, the buffered part a
     * half-transparent and the unplayed part a faint version of it.
     */
    fun setupTimeBarColors(timeBar: DefaultTimeBar?, baseColor: String?, defaultColor: Int, context: Context) {
        if (timeBar == null) return
        val color = baseColor?.ifEmpty { null }
            ?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: defaultColor
        timeBar.setPlayedColor(color)
        timeBar.setScrubberColor(color)
        timeBar.setBufferedColor(withAlpha(color, 0x80))
        timeBar.setUnplayedColor(withAlpha(color, 0x33))
    }

    private fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}
