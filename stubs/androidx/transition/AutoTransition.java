// Stand-in for androidx.transition, not that library: AutoTransition as the platform's.
package androidx.transition;

/** Fade out, move and resize, fade in: the platform AutoTransition. */
public class AutoTransition extends android.transition.AutoTransition {}
