// Stand-in for androidx.media3:media3-exoplayer, not that library: makes a MediaSource for a MediaItem.
package androidx.media3.exoplayer.source;

import android.content.Context;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;

/**
 * The source only carries its item: the stand-in player reads the item, and the ads loader reads
 * the item's ad tag from the player it was given with setPlayer. So the data source factory and
 * the ad components are accepted and not kept.
 */
public final class DefaultMediaSourceFactory implements MediaSource.Factory {
    public DefaultMediaSourceFactory(Context context) {}

    public DefaultMediaSourceFactory setDataSourceFactory(DefaultDataSource.Factory dataSourceFactory) {
        return this;
    }

    public DefaultMediaSourceFactory setLocalAdInsertionComponents(
            AdsLoader.Provider adsLoaderProvider, AdViewProvider adViewProvider) {
        return this;
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
        return () -> mediaItem;
    }
}
