// Stand-in for androidx.constraintlayout, not that library: ConstraintLayout laid out as a FrameLayout (constraints are not read).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/** Stacks its children as a FrameLayout does. */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
