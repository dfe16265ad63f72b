// Stand-in for androidx.core, not that library: ViewCompat handing on to View.
package androidx.core.view;

import android.view.View;

import androidx.annotation.Nullable;

/** View helpers. */
public final class ViewCompat {
    private ViewCompat() {}

    /** Sets (or, with null, clears) the view's window-insets listener. */
    public static void setOnApplyWindowInsetsListener(
            View view, @Nullable OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> listener
                .onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets))
                .toWindowInsets());
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
