// Stand-in for androidx.media3:media3-session, not that library: a session that holds a player, a callback and a custom layout, with no binder or notification.
package androidx.media3.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects a {@link Player} to controllers. Build it with
 * {@link MediaLibraryService.MediaLibrarySession.Builder}.
 */
public class MediaSession {
    private Player player;
    private final Callback callback;
    private List<CommandButton> customLayout = Collections.emptyList();

    MediaSession(Player player, Callback callback) {
        this.player = player;
        this.callback = callback;
    }

    public final Player getPlayer() {
        return player;
    }

    public final void setPlayer(Player player) {
        this.player = player;
    }

    public final List<CommandButton> getCustomLayout() {
        return customLayout;
    }

    /** The buttons controllers (and the media notification) show next to the standard ones. */
    public final void setCustomLayout(List<CommandButton> layout) {
        customLayout = Collections.unmodifiableList(new ArrayList<>(layout));
    }

    /** Ends the session; the player is left as it is, as the app releases it. */
    public final void release() {}

    // ---------------------------------------------------------------------------------------------
    // The rest of this class stands in for a connected controller (such as Android Auto's), which
    // reaches the session through a binder in the library. These methods do what the library does
    // on such a controller's request.

    private static final ControllerInfo CONTROLLER = new ControllerInfo();

    /**
     * A controller's setMediaItems: asks {@link Callback#onSetMediaItems}, then, on the main
     * thread, puts its answer on the player with setMediaItems(items, startIndex, startPositionMs)
     * and prepare(). The future gives the answer once the player has it (or the callback's failure).
     */
    public final ListenableFuture<MediaItemsWithStartPosition> setMediaItemsFromController(
            List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        ListenableFuture<MediaItemsWithStartPosition> answer =
                callback.onSetMediaItems(this, CONTROLLER, mediaItems, startIndex, startPositionMs);
        Handler main = new Handler(Looper.getMainLooper());
        return Futures.transform(answer, result -> {
            player.setMediaItems(result.mediaItems, result.startIndex, result.startPositionMs);
            player.prepare();
            return result;
        }, main::post);
    }

    /** A controller's custom command (a custom-layout button press): asks {@link Callback#onCustomCommand}. */
    public final ListenableFuture<SessionResult> sendCustomCommandFromController(
            SessionCommand command, Bundle args) {
        return callback.onCustomCommand(this, CONTROLLER, command, args);
    }

    // ---------------------------------------------------------------------------------------------

    /** Answers controller requests. Every method has a default. */
    public interface Callback {
        /** Resolves the items a controller asks to play; by default they pass through unchanged. */
        default ListenableFuture<MediaItemsWithStartPosition> onSetMediaItems(
                MediaSession mediaSession, ControllerInfo controller, List<MediaItem> mediaItems,
                int startIndex, long startPositionMs) {
            return Futures.immediateFuture(
                    new MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs));
        }

        /** Handles a custom command; by default it is not supported. */
        default ListenableFuture<SessionResult> onCustomCommand(
                MediaSession session, ControllerInfo controller, SessionCommand customCommand,
                Bundle args) {
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
        }
    }

    /** Items to play, the index to start at and the position in that item. */
    public static final class MediaItemsWithStartPosition {
        public final List<MediaItem> mediaItems;
        public final int startIndex;
        public final long startPositionMs;

        public MediaItemsWithStartPosition(
                List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
            this.mediaItems = Collections.unmodifiableList(new ArrayList<>(mediaItems));
            this.startIndex = startIndex;
            this.startPositionMs = startPositionMs;
        }
    }

    /** A controller connected to the session. */
    public static final class ControllerInfo {}
}
