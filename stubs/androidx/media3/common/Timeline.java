// Stand-in for androidx.media3:media3-common, not that library: the windows of the player's items.
package androidx.media3.common;

public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }
    };

    /** One media item's span of time. */
    public static final class Window {
        /** Wall-clock time (epoch ms) at the window's start; {@link C#TIME_UNSET} when not live. */
        public long windowStartTimeMs = C.TIME_UNSET;
    }

    public abstract int getWindowCount();

    /** Fills {@code window} with the window at {@code windowIndex} and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
