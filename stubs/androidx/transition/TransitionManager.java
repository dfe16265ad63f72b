// Stand-in for androidx.transition, not that library: TransitionManager handing on to the platform's.
package androidx.transition;

import android.transition.Transition;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Animates the changes made to a scene root before its next frame. */
public final class TransitionManager {
    private TransitionManager() {}

    public static void beginDelayedTransition(ViewGroup sceneRoot, @Nullable Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
