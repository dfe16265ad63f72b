// Stand-in for androidx.core, not that library: the window-insets listener of ViewCompat.
package androidx.core.view;

import android.view.View;

/** Receives a view's window insets and returns the insets to pass on. */
public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
