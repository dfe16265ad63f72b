package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain

import androidx.media3.common.MediaItem

/**
 * One page of the reels / vertical feed. The app may queue its own items too, ads included
 * ([isAd], with [mediaItem] carrying the ad tag); an ad shows its title and description only
 * when [showAdTitle] / [showAdDescription] say so.
 */
data class ReelItem(
    val id: String,
    val episodeId: String?,
    val title: String,
    val thumbnail: String,
    val videoUrl: String,
    val mediaItem: MediaItem,
    val description: String?,
    val contentDetail: String?,
    val date: String?,
    val tags: List<String>?,
    val order: Int?,
    val total: Int?,
    val isLocked: Boolean = false,
    val isLiked: Boolean = false,
    // The media's config from the platform API; null for items the app built itself.
    val config: ConfigMain? = null,
    val msConfig: MediastreamPlayerConfig? = null,
    val isAd: Boolean = false,
    val showAdTitle: Boolean = false,
    val showAdDescription: Boolean = false,
)
