// Stand-in for androidx.media3:media3-exoplayer-ima, not that library: an ads loader that follows its player; no ad service is contacted and no ad is shown.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import java.util.Collection;
import java.util.List;

/**
 * An ad service is not rebuilt here. The loader watches the player given to {@link #setPlayer}:
 * the first time that player is READY it reports LOADED with an {@link Ad} whose title and
 * description are the ad tag's {@code title} and {@code description} query parameters (null when
 * absent), or, when the player's item has no ad tag, an {@link AdErrorEvent}; when the player
 * ENDS it reports ALL_ADS_COMPLETED.
 */
public final class ImaAdsLoader implements AdsLoader {
    @Nullable private final AdEvent.AdEventListener adEventListener;
    @Nullable private final AdErrorEvent.AdErrorListener adErrorListener;
    @Nullable private Player player;
    private boolean loaded;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY && !loaded) {
                loaded = true;
                reportLoaded();
            } else if (playbackState == Player.STATE_ENDED) {
                sendEvent(new AdEvent(AdEvent.AdEventType.ALL_ADS_COMPLETED, null));
            }
        }
    };

    private ImaAdsLoader(Builder builder) {
        adEventListener = builder.adEventListener;
        adErrorListener = builder.adErrorListener;
    }

    /** The player whose items' ads this loader handles; null to let go of it. */
    public void setPlayer(@Nullable Player player) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        loaded = false;
        if (player != null) player.addListener(playerListener);
    }

    public void release() {
        setPlayer(null);
    }

    private void reportLoaded() {
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        MediaItem.AdsConfiguration ads = item == null || item.localConfiguration == null
                ? null : item.localConfiguration.adsConfiguration;
        if (ads == null) {
            if (adErrorListener != null) {
                adErrorListener.onAdError(new AdErrorEvent(new AdError("The media item has no ad tag")));
            }
            return;
        }
        Uri tag = ads.adTagUri;
        boolean query = tag.isHierarchical();
        Ad ad = new Ad(query ? tag.getQueryParameter("title") : null,
                query ? tag.getQueryParameter("description") : null);
        sendEvent(new AdEvent(AdEvent.AdEventType.LOADED, ad));
    }

    private void sendEvent(AdEvent event) {
        if (adEventListener != null) adEventListener.onAdEvent(event);
    }

    public static final class Builder {
        @Nullable private AdEvent.AdEventListener adEventListener;
        @Nullable private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {}

        /** Accepted; the stand-in shows no ad UI. */
        public Builder setAdUiElements(Collection<UiElement> adUiElements) {
            return this;
        }

        /** Accepted; no ad request is made. */
        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            return this;
        }

        /** Accepted; no ad media is chosen. */
        public Builder setAdMediaMimeTypes(List<String> adMediaMimeTypes) {
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }
}
