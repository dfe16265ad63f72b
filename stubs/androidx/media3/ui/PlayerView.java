// Stand-in for androidx.media3:media3-ui, not that library: a FrameLayout that keeps a player and shows or hides its controller children.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;

/**
 * Holds a {@link Player} and the settings the app gives it; it renders no video. The controller is
 * whatever the app layout puts inside this view: {@link #showController()} makes those children
 * visible and {@link #hideController()} hides them.
 */
public class PlayerView extends FrameLayout implements AdViewProvider {
    @Nullable private Player player;
    private boolean useController = true;
    private boolean controllerAutoShow = true;
    private boolean controllerHideOnTouch = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    /** Makes the controller children visible; does nothing while {@link #getUseController()} is false. */
    public void showController() {
        if (useController) setChildrenVisibility(View.VISIBLE);
    }

    /** Hides the controller children. */
    public void hideController() {
        setChildrenVisibility(View.GONE);
    }

    private void setChildrenVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    /** One of the {@link AspectRatioFrameLayout} RESIZE_MODE_ constants. */
    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
