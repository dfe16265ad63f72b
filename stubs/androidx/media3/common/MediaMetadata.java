// Stand-in for androidx.media3:media3-common, not that library: the title, artist and artwork of an item.
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;

public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new Builder().build();

    /** Artwork type: the front cover. */
    public static final int PICTURE_TYPE_FRONT_COVER = 3;

    @Nullable public final CharSequence title;
    @Nullable public final CharSequence artist;
    @Nullable public final CharSequence albumTitle;
    @Nullable public final byte[] artworkData;
    @Nullable public final Integer artworkDataType;
    @Nullable public final Uri artworkUri;
    @Nullable public final Boolean isPlayable;
    @Nullable public final Boolean isBrowsable;
    @Nullable public final Bundle extras;

    private MediaMetadata(Builder b) {
        title = b.title;
        artist = b.artist;
        albumTitle = b.albumTitle;
        artworkData = b.artworkData;
        artworkDataType = b.artworkDataType;
        artworkUri = b.artworkUri;
        isPlayable = b.isPlayable;
        isBrowsable = b.isBrowsable;
        extras = b.extras;
    }

    public Builder buildUpon() {
        return new Builder().populate(this);
    }

    public static final class Builder {
        @Nullable private CharSequence title;
        @Nullable private CharSequence artist;
        @Nullable private CharSequence albumTitle;
        @Nullable private byte[] artworkData;
        @Nullable private Integer artworkDataType;
        @Nullable private Uri artworkUri;
        @Nullable private Boolean isPlayable;
        @Nullable private Boolean isBrowsable;
        @Nullable private Bundle extras;

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(@Nullable CharSequence artist) {
            this.artist = artist;
            return this;
        }

        public Builder setAlbumTitle(@Nullable CharSequence albumTitle) {
            this.albumTitle = albumTitle;
            return this;
        }

        public Builder setArtworkData(@Nullable byte[] artworkData, @Nullable Integer artworkDataType) {
            // This stub keeps the caller's array as it is, so later writes to that array show
            // through in the built metadata. Media3's setArtworkData stores a clone of a non-null
            // array instead.
            this.artworkData = artworkData;
            this.artworkDataType = artworkDataType;
            return this;
        }

        public Builder setArtworkUri(@Nullable Uri artworkUri) {
            this.artworkUri = artworkUri;
            return this;
        }

        public Builder setIsPlayable(@Nullable Boolean isPlayable) {
            this.isPlayable = isPlayable;
            return this;
        }

        public Builder setIsBrowsable(@Nullable Boolean isBrowsable) {
            this.isBrowsable = isBrowsable;
            return this;
        }

        public Builder setExtras(@Nullable Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Copies every field that {@code metadata} sets (is not null) into this builder. */
        public Builder populate(@Nullable MediaMetadata metadata) {
            if (metadata == null) return this;
            if (metadata.title != null) title = metadata.title;
            if (metadata.artist != null) artist = metadata.artist;
            if (metadata.albumTitle != null) albumTitle = metadata.albumTitle;
            if (metadata.artworkData != null) {
                setArtworkData(metadata.artworkData, metadata.artworkDataType);
            }
            if (metadata.artworkUri != null) artworkUri = metadata.artworkUri;
            if (metadata.isPlayable != null) isPlayable = metadata.isPlayable;
            if (metadata.isBrowsable != null) isBrowsable = metadata.isBrowsable;
            if (metadata.extras != null) extras = metadata.extras;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
