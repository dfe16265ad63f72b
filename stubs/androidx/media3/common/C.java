// Stand-in for androidx.media3:media3-common, not that library: the constants the project uses.
package androidx.media3.common;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** A speed that is not set. */
    public static final float RATE_UNSET = -Float.MAX_VALUE;

    private C() {}
}
