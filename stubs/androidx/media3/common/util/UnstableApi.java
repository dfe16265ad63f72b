// Stand-in for androidx.media3:media3-common, not that library: the marker of APIs callers opt in to.
package androidx.media3.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an API that may change; callers write {@code @OptIn(UnstableApi::class)}. */
@Retention(RetentionPolicy.CLASS)
public @interface UnstableApi {}
