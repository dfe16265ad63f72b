// Stand-in for androidx.media3:media3-common, not that library: a media item and its configurations.
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;

/**
 * What to play: an id, a URI (with an optional ad tag), metadata, the request metadata a controller
 * sent and, for live streams, a live configuration. The stand-in player treats an item as live when
 * its builder was given a live configuration.
 */
public final class MediaItem {
    public final String mediaId;
    @Nullable public final LocalConfiguration localConfiguration;
    public final LiveConfiguration liveConfiguration;
    public final MediaMetadata mediaMetadata;
    public final RequestMetadata requestMetadata;

    private MediaItem(Builder b) {
        mediaId = b.mediaId;
        localConfiguration = b.uri == null ? null : new LocalConfiguration(b.uri, b.adsConfiguration);
        liveConfiguration = b.liveConfiguration;
        mediaMetadata = b.mediaMetadata;
        requestMetadata = b.requestMetadata;
    }

    public Builder buildUpon() {
        Builder b = new Builder()
                .setMediaId(mediaId)
                .setLiveConfiguration(liveConfiguration)
                .setMediaMetadata(mediaMetadata)
                .setRequestMetadata(requestMetadata);
        if (localConfiguration != null) {
            b.setUri(localConfiguration.uri).setAdsConfiguration(localConfiguration.adsConfiguration);
        }
        return b;
    }

    public static final class Builder {
        private String mediaId = "";
        @Nullable private Uri uri;
        @Nullable private AdsConfiguration adsConfiguration;
        private LiveConfiguration liveConfiguration = LiveConfiguration.UNSET;
        private MediaMetadata mediaMetadata = MediaMetadata.EMPTY;
        private RequestMetadata requestMetadata = RequestMetadata.EMPTY;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(@Nullable String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setAdsConfiguration(@Nullable AdsConfiguration adsConfiguration) {
            this.adsConfiguration = adsConfiguration;
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public Builder setRequestMetadata(RequestMetadata requestMetadata) {
            this.requestMetadata = requestMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }

    /** Where the media is: its URI and its ad tag. */
    public static final class LocalConfiguration {
        public final Uri uri;
        @Nullable public final AdsConfiguration adsConfiguration;

        private LocalConfiguration(Uri uri, @Nullable AdsConfiguration adsConfiguration) {
            this.uri = uri;
            this.adsConfiguration = adsConfiguration;
        }
    }

    /** The ad tag to request ads from. */
    public static final class AdsConfiguration {
        public final Uri adTagUri;

        private AdsConfiguration(Uri adTagUri) {
            this.adTagUri = adTagUri;
        }

        public static final class Builder {
            private final Uri adTagUri;

            public Builder(Uri adTagUri) {
                this.adTagUri = adTagUri;
            }

            public AdsConfiguration build() {
                return new AdsConfiguration(adTagUri);
            }
        }
    }

    /** How far behind the live edge to play, and how much the speed may change to stay there. */
    public static final class LiveConfiguration {
        /** No live configuration: the item is not live. */
        public static final LiveConfiguration UNSET = new Builder().build();

        /**
         * Unlike Media3, where LiveConfiguration overrides equals to compare these five values,
         * this stub keeps Object's identity equality. So StandInPlayer's check against UNSET
         * treats a configuration built with all default values as live, because it is a different
         * object from UNSET.
         */
        public final long targetOffsetMs;
        public final long minOffsetMs;
        public final long maxOffsetMs;
        public final float minPlaybackSpeed;
        public final float maxPlaybackSpeed;

        private LiveConfiguration(Builder b) {
            targetOffsetMs = b.targetOffsetMs;
            minOffsetMs = b.minOffsetMs;
            maxOffsetMs = b.maxOffsetMs;
            minPlaybackSpeed = b.minPlaybackSpeed;
            maxPlaybackSpeed = b.maxPlaybackSpeed;
        }

        public static final class Builder {
            private long targetOffsetMs = C.TIME_UNSET;
            private long minOffsetMs = C.TIME_UNSET;
            private long maxOffsetMs = C.TIME_UNSET;
            private float minPlaybackSpeed = C.RATE_UNSET;
            private float maxPlaybackSpeed = C.RATE_UNSET;

            public Builder setTargetOffsetMs(long targetOffsetMs) {
                this.targetOffsetMs = targetOffsetMs;
                return this;
            }

            public Builder setMinOffsetMs(long minOffsetMs) {
                this.minOffsetMs = minOffsetMs;
                return this;
            }

            public Builder setMaxOffsetMs(long maxOffsetMs) {
                this.maxOffsetMs = maxOffsetMs;
                return this;
            }

            public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
                this.minPlaybackSpeed = minPlaybackSpeed;
                return this;
            }

            public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
                this.maxPlaybackSpeed = maxPlaybackSpeed;
                return this;
            }

            public LiveConfiguration build() {
                return new LiveConfiguration(this);
            }
        }
    }

    /** What a controller sent with its request, e.g. extras from Android Auto. */
    public static final class RequestMetadata {
        public static final RequestMetadata EMPTY = new Builder().build();

        @Nullable public final Bundle extras;

        private RequestMetadata(Builder b) {
            extras = b.extras;
        }

        public static final class Builder {
            @Nullable private Bundle extras;

            public Builder setExtras(@Nullable Bundle extras) {
                this.extras = extras;
                return this;
            }

            public RequestMetadata build() {
                return new RequestMetadata(this);
            }
        }
    }
}
