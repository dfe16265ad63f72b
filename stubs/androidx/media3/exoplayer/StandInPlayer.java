// Stand-in for androidx.media3:media3-exoplayer, not that library: the player behind ExoPlayer.Builder, a state machine that decodes nothing.
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;
import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays nothing but keeps the state a player has. prepare() goes to BUFFERING and, posted on the
 * main looper, to READY, or for an item without a URI to an error of type TYPE_SOURCE (state IDLE).
 * While playing, the position moves with {@link SystemClock#uptimeMillis()} times the speed.
 * An on-demand item lasts {@link #ON_DEMAND_DURATION_MS}, then ends, or moves on to the next item
 * or back to the start under a repeat mode. A live item (one with a live configuration) has a
 * window that starts at the wall-clock time it was loaded, no duration and no end; its live edge is
 * the time since then.
 *
 * <p>Call it from the main thread. Listeners hear of a change once the call has made it, on the
 * calling (main) thread; events raised by a listener are delivered after the current ones.
 */
final class StandInPlayer implements ExoPlayer {
    /** The nominal length of every on-demand item. */
    static final long ON_DEMAND_DURATION_MS = 30_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final ArrayDeque<Consumer<Listener>> events = new ArrayDeque<>();
    private final Runnable loaded = this::onLoaded;
    private final Runnable reachedEnd = this::onReachedEnd;
    private boolean delivering;

    private List<MediaItem> items = Collections.emptyList();
    private int index;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    /** The position at {@link #anchorUptimeMs}; while playing it moves on from there. */
    private long positionMs;
    private long anchorUptimeMs;
    /** For a live item: the wall-clock time and the uptime when its window started. */
    private long windowStartTimeMs = C.TIME_UNSET;
    private long windowStartUptimeMs;

    // ----- items

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        setMediaItem(mediaSource.getMediaItem());
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        setMediaItems(Collections.singletonList(mediaItem), 0, 0);
    }

    /** Once prepared, the new current item is loaded again (BUFFERING, then READY or an error). */
    @Override
    public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        items = new ArrayList<>(mediaItems);
        index = items.isEmpty() ? 0 : startIndex;
        positionMs = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
        anchorUptimeMs = SystemClock.uptimeMillis();
        windowStartTimeMs = C.TIME_UNSET;
        if (state != STATE_IDLE) load();
        deliver();
    }

    /** Swaps the item in place (e.g. for new metadata) without loading it again. */
    @Override
    public void replaceMediaItem(int index, MediaItem mediaItem) {
        items = new ArrayList<>(items);
        items.set(index, mediaItem);
    }

    @Nullable
    @Override
    public MediaItem getCurrentMediaItem() {
        return items.isEmpty() ? null : items.get(index);
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return index;
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        MediaItem item = getCurrentMediaItem();
        return item == null ? MediaMetadata.EMPTY : item.mediaMetadata;
    }

    /** Empty without items, else one window per item; the current live item's has its start time. */
    @Override
    public Timeline getCurrentTimeline() {
        if (items.isEmpty()) return Timeline.EMPTY;
        List<MediaItem> windows = items;
        int current = index;
        long currentStartTimeMs = windowStartTimeMs;
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return windows.size();
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                window.windowStartTimeMs = windowIndex == current ? currentStartTimeMs : C.TIME_UNSET;
                return window;
            }
        };
    }

    private boolean isCurrentMediaItemLive() {
        MediaItem item = getCurrentMediaItem();
        return item != null && item.liveConfiguration != MediaItem.LiveConfiguration.UNSET;
    }

    // ----- state

    @Override
    public void prepare() {
        if (released || state != STATE_IDLE) return;
        load();
        deliver();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    /** Back to IDLE, keeping the items and the position; prepare() loads again. */
    @Override
    public void stop() {
        handler.removeCallbacks(loaded);
        setState(STATE_IDLE);
        deliver();
    }

    /** Stops everything; no listener hears from this player again. */
    @Override
    public void release() {
        handler.removeCallbacks(loaded);
        handler.removeCallbacks(reachedEnd);
        listeners.clear();
        events.clear();
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        released = true;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        playingChanged(wasPlaying);
        deliver();
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    // ----- position

    /** Clamped to 0..the end (on demand) or 0..the live edge (live); from ENDED it is READY again. */
    @Override
    public void seekTo(long positionMs) {
        if (items.isEmpty()) return;
        boolean wasPlaying = isPlaying();
        PositionInfo oldPosition = new PositionInfo(getCurrentPosition());
        this.positionMs = Math.max(0, Math.min(positionMs, maxPositionMs()));
        PositionInfo newPosition = new PositionInfo(this.positionMs);
        send(l -> l.onPositionDiscontinuity(oldPosition, newPosition, DISCONTINUITY_REASON_SEEK));
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            playingChanged(wasPlaying);
        }
        deliver();
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) return positionMs;
        long played = (long) ((SystemClock.uptimeMillis() - anchorUptimeMs) * parameters.speed);
        return Math.min(positionMs + played, maxPositionMs());
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return items.isEmpty() || isCurrentMediaItemLive() ? C.TIME_UNSET : ON_DEMAND_DURATION_MS;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    // ----- volume and speed

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        float clamped = Math.max(0f, Math.min(1f, volume));
        if (clamped == this.volume) return;
        this.volume = clamped;
        send(l -> l.onVolumeChanged(clamped));
        deliver();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (speed == parameters.speed) return;
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        PlaybackParameters newParameters = new PlaybackParameters(speed);
        parameters = newParameters;
        send(l -> l.onPlaybackParametersChanged(newParameters));
        playingChanged(wasPlaying);
        deliver();
    }

    // ----- listeners

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // ----- inside

    /** Loads the current item: BUFFERING now, READY (or the source error) posted. */
    private void load() {
        handler.removeCallbacks(loaded);
        if (items.isEmpty()) {
            setState(STATE_ENDED);
            return;
        }
        startWindow();
        setState(STATE_BUFFERING);
        handler.post(loaded);
    }

    private void onLoaded() {
        MediaItem item = getCurrentMediaItem();
        MediaItem.LocalConfiguration local = item == null ? null : item.localConfiguration;
        if (local == null || local.uri.toString().isEmpty()) {
            PlaybackException error = ExoPlaybackException.createForSource(
                    new FileNotFoundException("No URI for media item '" + (item == null ? "" : item.mediaId) + "'"),
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
            setState(STATE_IDLE);
            send(l -> l.onPlayerError(error));
        } else {
            setState(STATE_READY);
        }
        deliver();
    }

    /** The on-demand item is over: next item, the same again (repeat), or ENDED. */
    private void onReachedEnd() {
        int next = repeatMode == REPEAT_MODE_ONE ? index : index + 1;
        if (next == items.size() && repeatMode == REPEAT_MODE_ALL) next = 0;
        positionMs = ON_DEMAND_DURATION_MS;
        if (next >= items.size()) {
            setState(STATE_ENDED);
        } else {
            PositionInfo oldPosition = new PositionInfo(positionMs);
            index = next;
            positionMs = 0;
            startWindow();
            PositionInfo newPosition = new PositionInfo(0);
            send(l -> l.onPositionDiscontinuity(oldPosition, newPosition, DISCONTINUITY_REASON_AUTO_TRANSITION));
            playingChanged(true);
        }
        deliver();
    }

    /** A live item's window starts now; other items have no window start time. */
    private void startWindow() {
        windowStartTimeMs = isCurrentMediaItemLive() ? System.currentTimeMillis() : C.TIME_UNSET;
        windowStartUptimeMs = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        if (newState == state) return;
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        state = newState;
        send(l -> l.onPlaybackStateChanged(newState));
        playingChanged(wasPlaying);
    }

    /**
     * Call after positionMs is brought up to date and the change is made: restarts the clock,
     * schedules an on-demand item's end while playing and reports a change of isPlaying.
     */
    private void playingChanged(boolean wasPlaying) {
        anchorUptimeMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(reachedEnd);
        boolean playing = isPlaying();
        if (playing && !isCurrentMediaItemLive()) {
            long left = Math.max(0, ON_DEMAND_DURATION_MS - positionMs);
            handler.postDelayed(reachedEnd, (long) Math.ceil(left / parameters.speed));
        }
        if (playing != wasPlaying) send(l -> l.onIsPlayingChanged(playing));
    }

    /** The furthest position: the end of an on-demand item, the live edge of a loaded live one. */
    private long maxPositionMs() {
        if (!isCurrentMediaItemLive()) return ON_DEMAND_DURATION_MS;
        if (windowStartTimeMs == C.TIME_UNSET) return Long.MAX_VALUE;
        return SystemClock.uptimeMillis() - windowStartUptimeMs;
    }

    private void send(Consumer<Listener> event) {
        events.add(event);
    }

    /** Delivers the queued events; events queued meanwhile (by listeners) follow in order. */
    private void deliver() {
        if (delivering) return;
        delivering = true;
        try {
            Consumer<Listener> event;
            while ((event = events.poll()) != null) {
                for (Listener listener : new ArrayList<>(listeners)) event.accept(listener);
            }
        } finally {
            delivering = false;
        }
    }
}
