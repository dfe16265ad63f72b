// Stand-in for androidx.core, not that library: Insets as a public top edge.
package androidx.core.graphics;

/** The top inset edge in pixels. */
public final class Insets {
    public final int top;

    private Insets(int top) {
        this.top = top;
    }

    public static Insets toCompatInsets(android.graphics.Insets insets) {
        return new Insets(insets.top);
    }
}
