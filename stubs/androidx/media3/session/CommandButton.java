// Stand-in for androidx.media3:media3-session, not that library: a custom-layout button.
package androidx.media3.session;

import androidx.annotation.Nullable;

/** A button of a session's custom layout; pressing it sends its {@link SessionCommand}. */
public final class CommandButton {
    @Nullable public final SessionCommand sessionCommand;
    public final CharSequence displayName;
    public final int iconResId;

    private CommandButton(@Nullable SessionCommand sessionCommand, CharSequence displayName, int iconResId) {
        this.sessionCommand = sessionCommand;
        this.displayName = displayName;
        this.iconResId = iconResId;
    }

    public static final class Builder {
        @Nullable private SessionCommand sessionCommand;
        private CharSequence displayName = "";
        private int iconResId;

        public Builder setDisplayName(CharSequence displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setSessionCommand(SessionCommand sessionCommand) {
            this.sessionCommand = sessionCommand;
            return this;
        }

        /**
         * Builds even without a session command, unlike Media3, which throws IllegalStateException
         * unless exactly one session or player command is set.
         */
        public CommandButton build() {
            return new CommandButton(sessionCommand, displayName, iconResId);
        }
    }
}
