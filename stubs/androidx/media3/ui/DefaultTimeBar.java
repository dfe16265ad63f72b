// Stand-in for androidx.media3:media3-ui, not that library: a View that keeps the time bar's colours.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/** Keeps the colours the app sets, readable through the getters; it draws nothing. */
public class DefaultTimeBar extends View {
    private int playedColor = 0xFFFFFFFF;
    private int scrubberColor = 0xFFFFFFFF;
    private int bufferedColor = 0xCCFFFFFF;
    private int unplayedColor = 0x33FFFFFF;

    public DefaultTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPlayedColor() {
        return playedColor;
    }

    public void setPlayedColor(int playedColor) {
        this.playedColor = playedColor;
    }

    public int getScrubberColor() {
        return scrubberColor;
    }

    public void setScrubberColor(int scrubberColor) {
        this.scrubberColor = scrubberColor;
    }

    public int getBufferedColor() {
        return bufferedColor;
    }

    public void setBufferedColor(int bufferedColor) {
        this.bufferedColor = bufferedColor;
    }

    public int getUnplayedColor() {
        return unplayedColor;
    }

    public void setUnplayedColor(int unplayedColor) {
        this.unplayedColor = unplayedColor;
    }
}
