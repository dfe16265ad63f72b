package am.mediastre.mediastreamplatformsdkandroid.vertical

/**
 * Top margin for controls on edge-to-edge screens: the largest of the status bar height, the
 * display cutout height and the minimum, all in pixels.
 */
internal fun computeSafeTopMarginPx(statusBarPx: Int, cutoutPx: Int, minPx: Int): Int =
    maxOf(statusBarPx, cutoutPx, minPx)
