// Stand-in for androidx.media3:media3-exoplayer, not that library: a bandwidth meter with a fixed estimate.
package androidx.media3.exoplayer.upstream;

import android.content.Context;

/** Nothing is downloaded, so the estimate stays at its initial value. */
public final class DefaultBandwidthMeter implements BandwidthMeter {
    public static final long INITIAL_BITRATE_ESTIMATE = 1_000_000;

    private DefaultBandwidthMeter() {}

    @Override
    public long getBitrateEstimate() {
        return INITIAL_BITRATE_ESTIMATE;
    }

    public static final class Builder {
        public Builder(Context context) {}

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
