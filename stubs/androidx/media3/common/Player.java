// Stand-in for androidx.media3:media3-common, not that library: the player interface, its listener and constants.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.List;

/** A player of a list of media items. Call it from the main thread; listeners are called there. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int DISCONTINUITY_REASON_AUTO_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;
    int PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS = 2;
    int PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY = 3;
    int PLAY_WHEN_READY_CHANGE_REASON_REMOTE = 4;
    int PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM = 5;
    int PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG = 6;

    int PLAYBACK_SUPPRESSION_REASON_NONE = 0;
    int PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS = 1;
    int PLAYBACK_SUPPRESSION_REASON_UNSUITABLE_AUDIO_ROUTE = 2;

    /** Player events; override the ones wanted. */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlayerError(PlaybackException error) {}

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}

        default void onVolumeChanged(float volume) {}

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        default void onVideoSizeChanged(VideoSize videoSize) {}
    }

    /** Where playback was or is: the position in the item. */
    final class PositionInfo {
        public final long positionMs;

        public PositionInfo(long positionMs) {
            this.positionMs = positionMs;
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs);

    void replaceMediaItem(int index, MediaItem mediaItem);

    @Nullable
    MediaItem getCurrentMediaItem();

    int getCurrentMediaItemIndex();

    MediaMetadata getMediaMetadata();

    Timeline getCurrentTimeline();

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    int getPlaybackState();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    boolean isPlaying();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getContentPosition();

    /** The current item's duration, {@link C#TIME_UNSET} when unknown (live, or no item). */
    long getDuration();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    float getVolume();

    void setVolume(float volume);

    void setPlaybackSpeed(float speed);
}
