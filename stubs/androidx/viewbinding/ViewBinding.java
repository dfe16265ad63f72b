// Stand-in for androidx.viewbinding, not that library: the ViewBinding interface.
package androidx.viewbinding;

import android.view.View;

/** A generated binding of a layout's views. */
public interface ViewBinding {
    /** The layout's root view. */
    View getRoot();
}
