// Stand-in for androidx.media3:media3-session, not that library: a custom command with its action.
package androidx.media3.session;

import android.os.Bundle;

/** A custom command, told apart by its action. */
public final class SessionCommand {
    public final String customAction;

    /** The extras are accepted, not kept: no caller reads them back. */
    public SessionCommand(String action, Bundle extras) {
        this.customAction = action;
    }
}
