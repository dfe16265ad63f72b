// Stand-in for androidx.core, not that library: ContextCompat handing on to Context.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/** Context helpers; this stand-in runs on a platform new enough to call Context directly. */
public final class ContextCompat {
    /** Only broadcasts from this app (and the system) reach the receiver. */
    public static final int RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED;

    private ContextCompat() {}

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    @Nullable
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    @Nullable
    public static Intent registerReceiver(
            Context context, @Nullable BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
