/*
 * Player callback that `OnSetMediaItems` installs around the app's own callback. Most events are
 * only logged. A few keep the service's session and notification in step with the shared player. A
 * reload rebinds the session to the new player and re-registers the callback, and ad pause/resume
 * and live song changes refresh content. Config changes update notification actions. Of all
 * events, only `nextEpisodeIncoming` is forwarded to the wrapped app callback.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerServiceWithSync.Companion.msPlayerCallback

import android.util.Log

import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import org.json.JSONObject

internal class SyncPlayerCallback(
    private val service: MediastreamPlayerServiceWithSync,
    private val originalAppCallback: MediastreamPlayerCallback?
) : MediastreamPlayerCallback {

    override fun playerViewReady(msplayerView: PlayerView?) {
    }

    override fun onPlay() {

    }

    override fun onPause() {
    }

    override fun onReady() {
        Log.w(service.TAG, "READY_EVENT")
    }

    override fun onEnd() {
        Log.w(service.TAG, "END_EVENT")
    }

    override fun onPlayerClosed() {
    }

    /**
     * After a reload, the session is pointed at the current inner player. The `!!` throws if no
     * player is held at that moment.
     */
    override fun onPlayerReload() {
        val session = service.getMediaLibrarySession()
        session?.setPlayer(msPlayer?.get()?.msPlayer!!)

        // The new player gets the shared callback registered again, which is normally this
        // wrapper.
        if (msPlayerCallback != null)
            msPlayer?.get()?.addPlayerCallback(msPlayerCallback!!)
    }

    override fun onBuffering() {
        Log.w(service.TAG, "BUFFERING_EVENT")
    }

    override fun onError(error: String?) {
        Log.w(service.TAG, "ERROR_EVENT: $error")
    }

    override fun onNext() {
        Log.w(service.TAG, "NEXT_EVENT")
    }

    override fun onPrevious() {
        Log.w(service.TAG, "PREVIOUS_EVENT")
    }

    override fun onFullscreen(enteredForPip: Boolean) {
    }

    override fun offFullscreen() {
    }

    override fun onNewSourceAdded(config: MediastreamPlayerConfig) {
        Log.w(service.TAG, "NEW_SOURCE_EVENT")
    }

    override fun onLocalSourceAdded() {
        Log.w(service.TAG, "LOCAL_SOURCE_EVENT")
    }

    override fun onAdEvents(type: AdEvent.AdEventType) {
        Log.w(service.TAG, "AD_EVENTS: $type")
        when (type) {
            // Both the start and the end of an ad break refresh the service's content so the
            // session reflects the switch between ad and content.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> service.updateContentNew()
            else -> {
            }
        }
    }

    override fun onAdErrorEvent(error: AdError) {
        Log.w(service.TAG, "AD_ERROR_EVENT: $error")
    }

    override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
        // The incoming config is adopted only when `loadNextAutomatically` is set, which the
        // Android Auto path sets for episodes. Otherwise the stored mini-player config is kept.
        if (msConfig?.loadNextAutomatically == true) {
            msMiniPlayerConfig = config
        }


        // Notification actions are refreshed in every case, whether or not the config was
        // replaced.
        service.updateNotificationActions(msConfig, msMiniPlayerConfig)
    }

    override fun onCastAvailable(state: Boolean?) {
    }

    override fun onCastSessionStarting() {
    }

    override fun onCastSessionStarted() {
    }

    override fun onCastSessionStartFailed() {
    }

    override fun onCastSessionEnding() {
    }

    override fun onCastSessionEnded() {
    }

    override fun onCastSessionResuming() {
    }

    override fun onCastSessionResumed() {
    }

    override fun onCastSessionResumeFailed() {
    }

    override fun onCastSessionSuspended() {
    }

    override fun onPlaybackErrors(error: JSONObject?) {
        Log.w(service.TAG, "PLAYBACK_ERRORS_EVENT$error")
    }

    override fun onEmbedErrors(error: JSONObject?) {
        Log.w(service.TAG, "EMBED_ERRORS_EVENT$error")

    }

    override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
        println("currentSong: $data")
        // The refresh below runs only for live audio. Other content types ignore song-change data.
        if ((msConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) && (msConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO)) {
            if (msConfig?.fillAutomaticallyAudioNotification == true) {
                // Text fields are filled only when the data object has at least one key. The `!!`
                // throws if `data` is null.
                if (data!!.length() > 0) {
                    msMiniPlayerConfig?.songName = data.optString("song") ?: (msConfig?.notificationSongName ?: "")
                    msMiniPlayerConfig?.description = data.optString("artist", "") ?: (msConfig?.notificationDescription ?: "")
                    msMiniPlayerConfig?.imageUrl = data.optString("poster", "") ?: (msConfig?.notificationImageUrl ?: "")
                }
            }

            // Color and icon are copied from `msConfig` even when automatic filling is off.
            msMiniPlayerConfig?.color = msConfig?.notificationColor!!


            msMiniPlayerConfig?.imageIconUrl = msConfig?.notificationIconUrl!!
            // Pushes the updated mini-player values into the service's content.
            service.updateContentNew()
        }
    }

    override fun onDismissButton() {
    }

    override fun nextEpisodeIncoming(nextEpisodeId: String) {
        // The only event passed through to the app's original callback.
        originalAppCallback?.nextEpisodeIncoming(nextEpisodeId)
    }
}
