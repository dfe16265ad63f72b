// Stand-in for androidx.media3:media3-exoplayer, not that library: an estimate of network bandwidth.
package androidx.media3.exoplayer.upstream;

public interface BandwidthMeter {
    /** Estimated bandwidth in bits per second. */
    long getBitrateEstimate();
}
