package am.mediastre.mediastreamplatformsdkandroid.utils

/**
 * Dynamic-live-offset tuning for ExoPlayer.
 *
 * targetLatency 5s (4s low-lat), minLatency 3s (1s low-lat), maxLatency 15s,
 * minPlaybackRate 0.9, maxPlaybackRate 1.04.
 *
 * Audio and non-live inputs get no offsets.
 */
object LiveLatencyConfig {
    // Target live offsets per playback mode.
    const val DEFAULT_TARGET_OFFSET_MS = 5_000L
    const val LOW_LATENCY_TARGET_OFFSET_MS = 4_000L

    // Minimum and maximum live offsets.
    const val DEFAULT_MIN_OFFSET_MS = 3_000L
    /**
     * Both modes keep min ≤ target ≤ max: 3s ≤ 5s ≤ 15s by default, and 1s ≤ 4s ≤ 15s in low
     * latency.
     */
    const val LOW_LATENCY_MIN_OFFSET_MS = 1_000L
    const val MAX_OFFSET_MS = 15_000L

    /**
     * Speed band around 1.0 within which playback may be adjusted to hold the target offset.
     */
    const val MIN_PLAYBACK_SPEED = 0.9f
    const val MAX_PLAYBACK_SPEED = 1.04f

    data class Offsets(
        val targetOffsetMs: Long,
        val minOffsetMs: Long,
        val maxOffsetMs: Long,
        val minPlaybackSpeed: Float,
        val maxPlaybackSpeed: Float
    )

    /**
     * Return the recommended offsets for the given stream/mode. Returns null when the
     * stream is not live or is audio.
     */
    fun resolve(
        isLiveType: Boolean,
        isAudio: Boolean,
        lowLatency: Boolean
    ): Offsets? {
        /**
         * Null means the caller applies no live offsets.
         */
        if (!isLiveType || isAudio) return null
        return Offsets(
            targetOffsetMs    = if (lowLatency) LOW_LATENCY_TARGET_OFFSET_MS else DEFAULT_TARGET_OFFSET_MS,
            minOffsetMs       = if (lowLatency) LOW_LATENCY_MIN_OFFSET_MS    else DEFAULT_MIN_OFFSET_MS,
            maxOffsetMs       = MAX_OFFSET_MS,
            minPlaybackSpeed  = MIN_PLAYBACK_SPEED,
            maxPlaybackSpeed  = MAX_PLAYBACK_SPEED
        )
    }
}
