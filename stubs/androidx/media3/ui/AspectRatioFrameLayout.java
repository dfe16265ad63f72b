// Stand-in for androidx.media3:media3-ui, not that library: the resize-mode constants of AspectRatioFrameLayout.
package androidx.media3.ui;

/** Resize modes for {@link PlayerView#setResizeMode(int)}. */
public final class AspectRatioFrameLayout {
    /** Scale the video to fit inside the view, keeping its aspect ratio. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Scale the video to fill the view, keeping its aspect ratio and cropping the rest. */
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {}
}
