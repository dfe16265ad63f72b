// Stand-in for androidx.media3:media3-common, not that library: the view side given to an ads loader.
package androidx.media3.common;

/**
 * Implemented by the view that shows ads (PlayerView). The stand-in ads loader draws nothing, so
 * it asks nothing of that view.
 */
public interface AdViewProvider {}
