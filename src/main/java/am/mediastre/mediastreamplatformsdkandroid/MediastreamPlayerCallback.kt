package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import org.json.JSONObject

/**
 * Player events for the app. The vertical feed's events (locked episode, like, share) have
 * empty defaults, so only an app showing that feed needs to handle them.
 */
interface MediastreamPlayerCallback {
    fun playerViewReady(msplayerView: PlayerView?)
    fun onPlay()
    fun onPause()
    fun onReady()
    fun onEnd()
    fun onPlayerClosed()
    fun onPlayerReload()
    fun onBuffering()
    fun onError(error: String?)
    fun onNext()
    fun onPrevious()
    fun onFullscreen(enteredForPip: Boolean)
    fun offFullscreen()
    fun onNewSourceAdded(config: MediastreamPlayerConfig)
    fun onLocalSourceAdded()
    fun onAdEvents(type: AdEvent.AdEventType)
    fun onAdErrorEvent(error: AdError)
    fun onConfigChange(config: MediastreamMiniPlayerConfig?)
    fun onCastAvailable(state: Boolean?)
    fun onCastSessionStarting()
    fun onCastSessionStarted()
    fun onCastSessionStartFailed()
    fun onCastSessionEnding()
    fun onCastSessionEnded()
    fun onCastSessionResuming()
    fun onCastSessionResumed()
    fun onCastSessionResumeFailed()
    fun onCastSessionSuspended()
    fun onPlaybackErrors(error: JSONObject?)
    fun onEmbedErrors(error: JSONObject?)
    fun onLiveAudioCurrentSongChanged(data: JSONObject?)
    fun onDismissButton()
    fun nextEpisodeIncoming(nextEpisodeId: String)

    /** A locked vertical item was tapped. */
    fun onLockedEpisode(id: String) {}

    /** The like button of a vertical item was pressed; [liked] is the state asked for. */
    fun onVerticalLike(id: String, liked: Boolean, episodeId: String?) {}

    /** The share button of a vertical item was pressed. */
    fun onVerticalShare(id: String) {}
}
