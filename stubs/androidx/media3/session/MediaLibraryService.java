// Stand-in for androidx.media3:media3-session, not that library: a plain Service that hands out a MediaLibrarySession.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.media3.common.Player;

/** A service that serves a media library session to controllers. It binds nothing. */
public abstract class MediaLibraryService extends Service {

    /** The session for a connecting controller, or null to refuse it. */
    @Nullable
    public abstract MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo);

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        return null;
    }

    /** A session that also serves library browsing (no browsing is stood in). */
    public static class MediaLibrarySession extends MediaSession {

        MediaLibrarySession(Player player, Callback callback) {
            super(player, callback);
        }

        /** The library session's callback. */
        public interface Callback extends MediaSession.Callback {}

        public static final class Builder {
            private final Player player;
            private final Callback callback;

            /** The service is not kept: the stand-in has no notification or binder to give it. */
            public Builder(MediaLibraryService service, Player player, Callback callback) {
                this.player = player;
                this.callback = callback;
            }

            public MediaLibrarySession build() {
                return new MediaLibrarySession(player, callback);
            }
        }
    }
}
