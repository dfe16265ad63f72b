// Stand-in for androidx.media3:media3-exoplayer, not that library: the loader of the ads of a media item.
package androidx.media3.exoplayer.source.ads;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;

public interface AdsLoader {
    /** Gives the ads loader for an item's ad tag. */
    interface Provider {
        @Nullable
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }
}
