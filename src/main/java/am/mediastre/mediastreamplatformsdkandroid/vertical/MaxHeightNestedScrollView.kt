package am.mediastre.mediastreamplatformsdkandroid.vertical

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView whose measured height never exceeds [maxHeightPx], so long content scrolls
 * inside it instead of growing it.
 */
class MaxHeightNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {
    /**
     * Height cap in pixels; 0 or less means no cap.
     */
    var maxHeightPx: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeightPx > 0) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            // Example: a cap of 600 px under an AT_MOST 900 px spec measures at most 600 px.
            heightSpec = when (mode) {
                MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(minOf(size, maxHeightPx), mode)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
