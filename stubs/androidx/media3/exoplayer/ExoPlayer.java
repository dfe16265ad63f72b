// Stand-in for androidx.media3:media3-exoplayer, not that library: the player interface and its builder.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

/** A {@link Player} that also takes a {@link MediaSource}. */
public interface ExoPlayer extends Player {

    /** Plays the source's media item from the start. */
    void setMediaSource(MediaSource mediaSource);

    /**
     * Builds the stand-in player (a state machine; it decodes nothing). The factory and meter are
     * accepted and not needed: the player keeps media items and measures no network.
     */
    final class Builder {
        public Builder(Context context) {}

        public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
            return this;
        }

        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            return this;
        }

        public ExoPlayer build() {
            return new StandInPlayer();
        }
    }
}
