// Stand-in for androidx.media3:media3-common, not that library: the size of the rendered video.
package androidx.media3.common;

public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
