// Stand-in for androidx.media3:media3-common, not that library: an error that stopped playback.
package androidx.media3.common;

import androidx.annotation.Nullable;

public class PlaybackException extends Exception {
    /** The media file or stream could not be found, e.g. an item without a URI. */
    public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;

    public final int errorCode;

    public PlaybackException(@Nullable String message, @Nullable Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
