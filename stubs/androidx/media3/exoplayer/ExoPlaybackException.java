// Stand-in for androidx.media3:media3-exoplayer, not that library: a playback error with its type.
package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;
import java.io.IOException;

public final class ExoPlaybackException extends PlaybackException {
    /** The media could not be loaded. */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause, int errorCode) {
        super(cause.getMessage(), cause, errorCode);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause, int errorCode) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, errorCode);
    }
}
