// Stand-in for androidx.media3:media3-ui, not that library: a View that keeps the colours it would draw the time bar with.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/** Keeps the colours the app sets; it draws nothing. */
public class DefaultTimeBar extends View {
    private int playedColor = 0xFFFFFFFF;
    private int scrubberColor = 0xFFFFFFFF;
    private int bufferedColor = 0xCCFFFFFF;
    private int unplayedColor = 0x33FFFFFF;

    public DefaultTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayedColor(int playedColor) {
        this.playedColor = playedColor;
    }

    public void setScrubberColor(int scrubberColor) {
        this.scrubberColor = scrubberColor;
    }

    public void setBufferedColor(int bufferedColor) {
        this.bufferedColor = bufferedColor;
    }

    public void setUnplayedColor(int unplayedColor) {
        this.unplayedColor = unplayedColor;
    }
}
