// Stand-in for androidx.media3:media3-exoplayer, not that library: the media item a player is given to play.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public interface MediaSource {
    MediaItem getMediaItem();

    /** Makes sources from media items. */
    interface Factory {}
}
