// Stand-in for the EaseLive SDK, not that library: the player states it exchanges with a player plugin.
package tv.easelive.easelivesdk.model;

/** A player's state as the SDK sees it. */
public enum PlayerState {
    PLAYING,
    PAUSED,
    BUFFERING,
    STOPPED
}
