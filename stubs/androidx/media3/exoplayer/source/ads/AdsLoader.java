// Stand-in for androidx.media3:media3-exoplayer, not that library: the loader of the ads of a media item.
package androidx.media3.exoplayer.source.ads;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

public interface AdsLoader {
    /** The player whose items' ads this loader handles; null to let go of it. */
    void setPlayer(@Nullable Player player);

    void release();

    /** Gives the ads loader for an item's ad tag. */
    interface Provider {
        @Nullable
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }
}
