// Stand-in for androidx.core, not that library: NestedScrollView as a plain vertical ScrollView.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

/** A vertically scrolling container of one child. */
public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
