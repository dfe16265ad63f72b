/*
 * Reuses cachedArtworkBytes when artworkUrl is non-null, equals cachedArtworkUrl and bytes are
 * cached; otherwise calls resolveArtworkBytes (always for a null URL), then passes the bytes and
 * text to applyMetadata.
 */
package am.mediastre.mediastreamplatformsdkandroid

suspend fun MediastreamPlayerServiceWithSync.updateContentNew(
    artworkUrl: String?,
    title: CharSequence?,
    artist: CharSequence?,
    album: CharSequence?) {
    val artworkBytes: ByteArray? = when {
        artworkUrl != null && artworkUrl == cachedArtworkUrl && cachedArtworkBytes != null -> {
            cachedArtworkBytes!!
        }
        else -> resolveArtworkBytes(artworkUrl)
    }
    applyMetadata(
        title = title, artist = artist, album = album, bytes = artworkBytes
    )
}
