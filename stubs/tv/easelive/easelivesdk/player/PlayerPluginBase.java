// Stand-in for the EaseLive SDK, not that library: the player plugin base, which records what the plugin reports.
package tv.easelive.easelivesdk.player;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.easelive.easelivesdk.model.PlayerState;

/**
 * Connects a player to the SDK. The SDK drives the player through the abstract commands; the
 * plugin reports back through the on* methods. With no SDK behind it, this stand-in records each
 * report: in order in {@link #getReports()} (such as "onReady()", "onState(PLAYING)",
 * "onTime(1700000030000)") and the latest time, volume and mute in the getters.
 */
public abstract class PlayerPluginBase {
    private final List<String> reports = new ArrayList<>();
    @Nullable private Long lastTime;
    @Nullable private Integer lastVolume;
    @Nullable private Boolean lastMute;

    public PlayerPluginBase(Context context) {}

    /** Seek to an absolute time in milliseconds. */
    public abstract void setTime(long time);

    public abstract void setState(PlayerState state);

    public abstract void setControllerVisible(boolean visible);

    /** Volume from 0 to 100. */
    public abstract void setVolume(int volume);

    public abstract void setMute(boolean mute);

    public abstract void setSpeed(float speed);

    public void onReady() {
        reports.add("onReady()");
    }

    public void onState(PlayerState state) {
        reports.add("onState(" + state + ")");
    }

    public void onTime(long time) {
        lastTime = time;
        reports.add("onTime(" + time + ")");
    }

    public void onVolumeChanged(int volume) {
        lastVolume = volume;
        reports.add("onVolumeChanged(" + volume + ")");
    }

    public void onMuteChanged(boolean mute) {
        lastMute = mute;
        reports.add("onMuteChanged(" + mute + ")");
    }

    public void onSpeedChanged(float speed) {
        reports.add("onSpeedChanged(" + speed + ")");
    }

    /** Every report so far, oldest first. */
    public List<String> getReports() {
        return reports;
    }

    @Nullable
    public Long getLastTime() {
        return lastTime;
    }

    @Nullable
    public Integer getLastVolume() {
        return lastVolume;
    }

    @Nullable
    public Boolean getLastMute() {
        return lastMute;
    }
}
