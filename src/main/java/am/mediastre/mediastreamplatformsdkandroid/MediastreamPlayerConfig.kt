package am.mediastre.mediastreamplatformsdkandroid

import android.graphics.Color

/**
 * What the app asks the player to play and how. Every setting has a default, so a config is
 * built empty and filled with `apply`.
 */
class MediastreamPlayerConfig {
    enum class VideoTypes(val typeName: String) {
        LIVE("live"), VOD("video"), EPISODE("episode");

        companion object {
            /** The type whose typeName is [key]; an unknown or null key gives VOD. */
            fun fromKey(key: String?): VideoTypes = values().firstOrNull { it.typeName == key } ?: VOD
        }
    }

    enum class PlayerType { VIDEO, AUDIO }

    enum class Environment { PRODUCTION, DEV }

    /** Source formats; toString gives the srcList key of the format, e.g. "hls". */
    enum class AudioVideoFormat {
        HLS, DASH, MP4, MP3, ICECAST, M4A;

        override fun toString(): String = name.lowercase()
    }

    /** Where a vertical playlist is read from, with the headers sent on every request. */
    class CustomPlaylistOrigin(val baseUrl: String, val headers: Map<String, String> = emptyMap())

    var id: String? = null
    var type: VideoTypes = VideoTypes.VOD
    var playerType: PlayerType = PlayerType.VIDEO
    var environment: Environment = Environment.PRODUCTION
    var androidAutoPlaybackEnvironment: Environment = Environment.PRODUCTION
    var androidAutoPlayerType: PlayerType = PlayerType.AUDIO
    var noAds: Boolean = false
    var loadNextAutomatically: Boolean = false
    // On by default: Android Auto requests build a fresh config and still fill in the live song.
    var fillAutomaticallyAudioNotification: Boolean = true
    var trackEnable: Boolean = false
    var notificationSongName: String? = null
    var notificationDescription: String? = null
    var notificationImageUrl: String? = null
    var notificationColor: Int = Color.BLACK
    var notificationIconUrl: String = ""
    // When set, vertical playlist items use this format even if their config lacks it.
    var playlistVideoFormat: AudioVideoFormat? = null
    var videoFormat: AudioVideoFormat = AudioVideoFormat.HLS
    var accessToken: String? = null
    var accountID: String? = null
    var maxAllowedReelsTags: Int = 10

    // The one base URL of the platform API (media configs, playlists, analytics). No default host.
    var mediastreamerBaseUrl: String? = null
    var customPlaylistOrigin: CustomPlaylistOrigin? = null
    var playerId: String? = null
    // The vertical playlist item to enter at; null starts at the beginning.
    var startItemId: String? = null

    /** A new config with every setting of this one. */
    fun copy(): MediastreamPlayerConfig = MediastreamPlayerConfig().also {
        it.id = id
        it.type = type
        it.playerType = playerType
        it.environment = environment
        it.androidAutoPlaybackEnvironment = androidAutoPlaybackEnvironment
        it.androidAutoPlayerType = androidAutoPlayerType
        it.noAds = noAds
        it.loadNextAutomatically = loadNextAutomatically
        it.fillAutomaticallyAudioNotification = fillAutomaticallyAudioNotification
        it.trackEnable = trackEnable
        it.notificationSongName = notificationSongName
        it.notificationDescription = notificationDescription
        it.notificationImageUrl = notificationImageUrl
        it.notificationColor = notificationColor
        it.notificationIconUrl = notificationIconUrl
        it.playlistVideoFormat = playlistVideoFormat
        it.videoFormat = videoFormat
        it.accessToken = accessToken
        it.accountID = accountID
        it.maxAllowedReelsTags = maxAllowedReelsTags
        it.mediastreamerBaseUrl = mediastreamerBaseUrl
        it.customPlaylistOrigin = customPlaylistOrigin
        it.playerId = playerId
        it.startItemId = startItemId
    }
}
