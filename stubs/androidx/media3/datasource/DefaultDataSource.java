// Stand-in for androidx.media3:media3-datasource, not that library: only the factory type callers pass on.
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    private DefaultDataSource() {}

    /** Reads nothing: the stand-in player loads no data. */
    public static final class Factory {
        public Factory(Context context) {}
    }
}
