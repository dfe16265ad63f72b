package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.R

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

/**
 * Owns the host Activity's Picture-in-Picture configuration and UI swap for the
 * vertical feed.
 *
 * PiP shows a 9:16 tile with rewind, play/pause and forward actions. While PiP
 * is active the Activity's content view is swapped for a bare black
 * FrameLayout holding only the vertical pager, so the host UI stays out of the
 * miniature. On exit the original content tree is restored.
 */
class VerticalPipController(
    private val activity: Activity,
    private val handler: VerticalPlayerHandler,
    // Context used to resolve the PiP action labels. Defaults to the activity.
    private val stringsContext: Context = activity,
) {
    /**
     * Prefixed with the package name and shared by the filter and every action intent, so both
     * always match.
     */
    private val controlAction = "${activity.packageName}.MEDIASTREAM_VERTICAL_PIP_CONTROL"
    private var receiver: BroadcastReceiver? = null

    // Activity content swap state, kept so the original tree can be restored
    // when PiP ends.
    private var pipOnlyContainer: FrameLayout? = null
    private var movedPagerView: View? = null
    private var pagerOriginalParent: ViewGroup? = null
    private var pagerOriginalParams: ViewGroup.LayoutParams? = null
    private var hostContentRoot: View? = null
    private var hostContentRootParams: ViewGroup.LayoutParams? = null
    private var didReplaceContent = false

    /**
     * Enters Picture-in-Picture. Returns whether PiP was started.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun enter(): Boolean {
        if (!activity.packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            Log.w(TAG, "enter: device does not support Picture-in-Picture")
            return false
        }
        return try {
            registerControlReceiver()
            handler.onPipPlaybackStateChanged = { refreshActions() }
            // Measured before the swap moves the pager, so the hint describes the player where it
            // sits when PiP starts.
            val hint = sourceRectHint()
            handler.pipUiMode = true
            if (!replaceActivityContentWithPagerOnly()) {
                // Without the swap the host UI would show in the miniature,
                // so PiP is not entered.
                error("content swap failed — host UI would be visible in PiP miniature")
            }
            activity.enterPictureInPictureMode(buildParams(hint))
            true
        } catch (e: Exception) {
            Log.e(TAG, "enter: could not enter Picture-in-Picture", e)
            restoreActivityContent()
            handler.pipUiMode = false
            handler.onPipPlaybackStateChanged = null
            unregisterControlReceiver()
            false
        }
    }

    /**
     * Called from the host Activity's
     * [Activity.onPictureInPictureModeChanged]. On entry it wires the controls
     * and applies the content-view swap if it isn't in place yet; on exit it
     * restores the content view and tears the controls down.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode) {
            registerControlReceiver()
            handler.onPipPlaybackStateChanged = { refreshActions() }
            handler.pipUiMode = true
            // No-op when the swap is already in place.
            if (!replaceActivityContentWithPagerOnly()) {
                Log.w(TAG, "onPictureInPictureModeChanged: content swap failed " +
                    "(PiP already active — host UI may be visible in miniature)")
            }
        } else {
            restoreActivityContent()
            unregisterControlReceiver()
            handler.onPipPlaybackStateChanged = null
            handler.pipUiMode = false
        }
    }

    /**
     * Swaps the Activity's content view for a bare container holding only the
     * pager. Returns whether the swap is in place. Idempotent.
     */
    private fun replaceActivityContentWithPagerOnly(): Boolean {
        if (didReplaceContent) return true
        val pager = handler.pipContentView ?: return false
        val window = activity.window ?: return false
        val contentView = window.decorView?.findViewById<ViewGroup>(android.R.id.content) ?: return false
        // The host's current content root, put back verbatim on exit.
        val originalChild = contentView.getChildAt(0) ?: return false
        val pagerParent = pager.parent as? ViewGroup ?: return false

        handler.reparenting = true
        var moveSucceeded = false
        try {
            // Originals are captured before any view is touched, so restore can put them back.
            hostContentRootParams = originalChild.layoutParams
            pagerOriginalParent = pagerParent
            pagerOriginalParams = pager.layoutParams

            // 1. Detach the pager from its current parent.
            pagerParent.removeView(pager)

            // 2. Install a bare black FrameLayout holding only the pager.
            val container = FrameLayout(activity).apply { setBackgroundColor(Color.BLACK) }
            // Fills the container so the pager takes the whole PiP window.
            container.addView(pager, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            contentView.removeView(originalChild)
            contentView.addView(container, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            // State is recorded only after every view move succeeded; if this is not reached,
            // didReplaceContent stays false.
            pipOnlyContainer = container
            movedPagerView = pager
            hostContentRoot = originalChild
            didReplaceContent = true
            moveSucceeded = true
            return true
        } catch (e: Exception) {
            Log.e(TAG, "replaceActivityContentWithPagerOnly failed", e)
            return false
        } finally {
            // The reparenting flag is only cleared once the move has completed.
            if (moveSucceeded) handler.reparenting = false
        }
    }

    /** Restores the original content view and the pager's parent. Idempotent. */
    private fun restoreActivityContent() {
        if (!didReplaceContent) return
        val contentView = activity.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        val container = pipOnlyContainer
        val pager = movedPagerView
        val originalChild = hostContentRoot
        val pagerParent = pagerOriginalParent
        handler.reparenting = true
        try {
            container?.let { contentView?.removeView(it) }
            // The pager must leave the container before it is added to its old parent, because
            // addView throws for a child that still has a parent.
            if (pager != null && container != null) container.removeView(pager)
            if (originalChild != null && contentView != null) {
                // Index 0 puts the root back where getChildAt(0) took it from.
                contentView.addView(originalChild, 0, hostContentRootParams
                    ?: ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
            }
            if (pager != null && pagerParent != null) {
                pagerParent.addView(pager, pagerOriginalParams ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } catch (e: Exception) {
            Log.e(TAG, "restoreActivityContent failed", e)
        } finally {
            // Runs even if restoring threw, so a later enter() can swap again.
            handler.reparenting = false
            pipOnlyContainer = null
            movedPagerView = null
            pagerOriginalParent = null
            pagerOriginalParams = null
            hostContentRoot = null
            hostContentRootParams = null
            didReplaceContent = false
        }
    }

    /**
     * Re-applies PiP params so the actions reflect the current playback state
     * while PiP is showing.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun refreshActions() {
        // The receiver's toggle can call this outside PiP; it is skipped there.
        if (!activity.isInPictureInPictureMode) return
        try {
            // No source hint here; it only matters for the entry animation.
            activity.setPictureInPictureParams(buildParams())
        } catch (e: Exception) {
            Log.w(TAG, "refreshActions: setPictureInPictureParams failed", e)
        }
    }

    /** Full cleanup: restore content swap + unregister control receiver. */
    fun release() {
        restoreActivityContent()
        unregisterControlReceiver()
        handler.onPipPlaybackStateChanged = null
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildParams(sourceRect: Rect? = null): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(ASPECT_WIDTH, ASPECT_HEIGHT))
            .setActions(buildActions())
        if (sourceRect != null) builder.setSourceRectHint(sourceRect)
        return builder.build()
    }

    private fun sourceRectHint(): Rect? {
        val view = handler.activePlayerView ?: return null
        // A detached or zero-sized view gives no usable rectangle, so no hint is set.
        if (!view.isAttachedToWindow || view.width == 0 || view.height == 0) return null
        val location = IntArray(2)
        // Window coordinates. A view at (0, 200) that is 1080x1920 gives Rect(0, 200, 1080, 2120).
        view.getLocationInWindow(location)
        return Rect(
            location[0], location[1],
            location[0] + view.width,
            location[1] + view.height
        )
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildActions(): List<RemoteAction> {
        // Icon and label follow the state at build time; refreshActions rebuilds them after a
        // toggle.
        val playing = handler.isCurrentlyPlaying
        val actions = listOf(
            remoteAction(R.drawable.ic_backward_10, R.string.pip_action_rewind, CONTROL_REWIND),
            remoteAction(
                if (playing) R.drawable.ic_vertical_pause else R.drawable.ic_vertical_play,
                if (playing) R.string.pip_action_pause else R.string.pip_action_play,
                CONTROL_TOGGLE),
            remoteAction(R.drawable.ic_forward_10, R.string.pip_action_forward, CONTROL_FORWARD),
        )
        // Honor the device's action limit.
        return actions.take(activity.maxNumPictureInPictureActions.coerceAtLeast(1))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun remoteAction(iconRes: Int, labelRes: Int, control: Int): RemoteAction {
        val label = stringsContext.getString(labelRes)
        // The explicit package keeps these broadcasts inside the app.
        val intent = Intent(controlAction).setPackage(activity.packageName)
            .putExtra(EXTRA_CONTROL, control)
        // The control doubles as request code. PendingIntent matching ignores extras, so with one
        // shared code FLAG_UPDATE_CURRENT would make all three actions carry the last control.
        val pending = PendingIntent.getBroadcast(
            activity, control, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return RemoteAction(Icon.createWithResource(activity, iconRes), label, label, pending)
    }

    private fun registerControlReceiver() {
        // Registers at most once; enter() and the mode callback both call this.
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null || intent.action != controlAction) return
                // A missing extra reads as -1, which matches no control and is ignored.
                when (intent.getIntExtra(EXTRA_CONTROL, -1)) {
                    CONTROL_REWIND -> handler.seekBy(-SEEK_STEP_MS)
                    CONTROL_TOGGLE -> {
                        handler.togglePlayPause()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            refreshActions()
                        }
                    }
                    CONTROL_FORWARD -> handler.seekBy(SEEK_STEP_MS)
                }
            }
        }
        // Not exported: only broadcasts from this app, including its own PendingIntents, are
        // delivered.
        ContextCompat.registerReceiver(
            activity, r, IntentFilter(controlAction),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        receiver = r
    }

    private fun unregisterControlReceiver() {
        receiver?.let {
            // Cleared before unregistering, so a failed unregister still leaves the controller
            // unregistered.
            receiver = null
            try {
                activity.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "unregisterControlReceiver: receiver was not registered", e)
            }
        }
    }

    companion object {
        private const val TAG = "VerticalPipController"
        private const val EXTRA_CONTROL = "mediastream_pip_control"
        private const val CONTROL_REWIND = 1
        private const val CONTROL_TOGGLE = 2
        private const val CONTROL_FORWARD = 3
        /**
         * 10 seconds per rewind or forward step.
         */
        private const val SEEK_STEP_MS = 10_000L
        /**
         * 9:16 portrait tile to match the vertical feed.
         */
        private const val ASPECT_WIDTH = 9
        private const val ASPECT_HEIGHT = 16
    }
}
