// Stand-in for androidx.media3:media3-session, not that library: the result of a session command.
package androidx.media3.session;

/** The result code of a command. */
public final class SessionResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR_NOT_SUPPORTED = -6;

    public final int resultCode;

    public SessionResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
