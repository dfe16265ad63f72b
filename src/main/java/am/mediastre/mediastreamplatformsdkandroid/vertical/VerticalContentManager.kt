package am.mediastre.mediastreamplatformsdkandroid.vertical

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.buildReelsQueryString
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistItem
import android.content.Context
import android.util.Log
import android.util.LruCache
import androidx.media3.common.MediaItem
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages vertical playlist content.
 * Fetches items from the server, resolves the config for each,
 * creates ReelItems, and adds them to the player queue.
 */
class VerticalContentManager(
    private val context: Context,
    private val playerId: String,
    private val mediastreamerBaseUrl: String,
    internal val mediaProvider: DynamicMediaProvider,
    private val origin: MediastreamPlayerConfig.CustomPlaylistOrigin,
    private val msConfig: MediastreamPlayerConfig? = null,
    private val preloadDistance: Int = 2
) {
    companion object {
        private const val TAG = "VerticalContentManager"
    }

    // Shared async context for all fetches and config resolution.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // Per-media config cache, bounded to 50 entries.
    private val configCache = LruCache<String, ConfigMain>(50)

    // Independent directional flags, so a backward fetch can run
    // concurrently with a forward fetch.
    @Volatile private var isFetchingForward = false
    @Volatile private var isFetchingBackward = false

    // Single flag for any whole-queue fetch in flight (window + refresh share it).
    @Volatile private var isFetching = false

    @Volatile var hasMoreContent = true
    @Volatile var hasPreviousContent = false

    // Snapshotted by every directional fetch; a result is dropped if the
    // queue was rebuilt while it was in flight.
    @Volatile internal var queueGeneration = 0

    val isFetchingForwardNow: Boolean get() = isFetchingForward
    val isFetchingBackwardNow: Boolean get() = isFetchingBackward

    private val apiService: ApiService by lazy {
        ApiService(mediastreamerBaseUrl)
    }

    /**
     * Appends the lastItem cursor for forward pagination, using '&' when the
     * base URL already has query params. Without a cursor the base URL is used as is.
     */
    private fun buildForwardUrl(lastItemId: String?): String = when {
        lastItemId.isNullOrEmpty() -> origin.baseUrl
        else -> {
            val separator = if (origin.baseUrl.contains('?')) '&' else '?'
            "${origin.baseUrl}${separator}lastItem=$lastItemId"
        }
    }

    /**
     * Appends the startFrom parameter for whole-queue window fetches
     * (fetchWindowBatch and fetchRefreshBatch). Same separator logic as
     * buildForwardUrl.
     */
    private fun buildWindowUrl(startFromId: String): String {
        val separator = if (origin.baseUrl.contains('?')) '&' else '?'
        return "${origin.baseUrl}${separator}startFrom=$startFromId"
    }

    /**
     * Appends the beforeItem cursor for backward pagination. Same separator
     * logic as buildForwardUrl/buildWindowUrl.
     */
    private fun buildBackwardUrl(firstItemId: String): String {
        val separator = if (origin.baseUrl.contains('?')) '&' else '?'
        return "${origin.baseUrl}${separator}beforeItem=$firstItemId"
    }

    /**
     * Fetch the next batch of items from the playlist API, resolve config for each,
     * and add ReelItems to the player queue.
     *
     * @param lastItemId The id of the last item in the current queue
     * @param count Number of items to take from the response (default preloadDistance)
     * @param onComplete Called with (lastIndex, totalMediaCount)
     */
    fun fetchNextBatch(
        lastItemId: String?,
        count: Int = preloadDistance,
        onComplete: (lastIndex: Int, totalMediaCount: Int) -> Unit = { _, _ -> }
    ) {
        // A call made while a forward fetch is running returns without invoking onComplete. Only
        // the no-more-content case reports (-1, 0).
        if (isFetchingForward || !hasMoreContent) {
            if (!hasMoreContent) {
                onComplete(-1, 0)
            }
            return
        }

        isFetchingForward = true
        // The generation is captured before the request. If a window or refresh fetch bumps it
        // meanwhile, this result must not touch the rebuilt queue.
        val generation = queueGeneration

        scope.launch {
            try {
                val url = buildForwardUrl(lastItemId)
                Log.w(TAG, "fetchNextBatch: GET $url")

                val response = apiService.getVerticalPlaylist(url, origin.headers)
                if (!response.isSuccessful) {
                    throw IOException("Playlist API failed: ${response.code()}")
                }

                val body = response.body()
                val total = body?.total
                val items = body?.medias ?: emptyList()
                Log.w(TAG, "fetchNextBatch: received ${items.size} items, total=$total")
                if (items.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        isFetchingForward = false
                        // Only the flag is guarded by the generation. onComplete(-1, 0) below
                        // fires even if the queue was rebuilt meanwhile.
                        if (queueGeneration == generation) {
                            hasMoreContent = false
                        }
                        onComplete(-1, 0)
                    }
                    return@launch
                }

                // Load configs in parallel, then build ReelItems
                val reelItems = items.take(count).map { item ->
                    async {
                        // Each failure is turned into null inside its async. An exception escaping
                        // would cancel the launching coroutine and its sibling loads.
                        loadReelItem(this@VerticalContentManager, item, total)
                    }
                }.awaitAll().filterNotNull()

                if (reelItems.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        isFetchingForward = false
                        fetchNextBatchNoChange(generation, this@VerticalContentManager, onComplete)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        isFetchingForward = false
                        // A stale result is dropped silently, and onComplete is not called in this
                        // case.
                        if (queueGeneration != generation) {
                            return@withContext
                        }
                        dedupeAgainstQueue(reelItems).forEach { mediaProvider.addReelItem(it) }
                        // The indices count the whole queue, not the server total. With 3 queued
                        // items and 2 added, onComplete receives (4, 5).
                        val lastIndex = mediaProvider.itemCount - 1
                        onComplete(lastIndex, lastIndex + 1)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "fetchNextBatch failed: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    isFetchingForward = false
                    fetchNextBatchNoChange(generation, this@VerticalContentManager, onComplete)
                }
            } finally {
                // Each completion above frees the direction before onComplete, so onComplete can
                // fetch again; a cancelled fetch reaches none of them and frees it here.
                if (!isActive) isFetchingForward = false
            }
        }
    }

    /**
     * Whole-queue fetch of the window around the requested item.
     *
     * @param startFromId The id of the item being entered at
     * @param onComplete Called with (start index of the requested item, totalMediaCount)
     */
    fun fetchWindowBatch(
        startFromId: String,
        onComplete: (startIndex: Int, totalMediaCount: Int) -> Unit = { _, _ -> }
    ) {
        // Window and refresh fetches share this flag. A second whole-queue request is rejected
        // with (-1, 0) rather than queued.
        if (isFetching) {
            Log.w(TAG, "fetchWindowBatch: another whole-queue fetch is in flight, ignoring")
            onComplete(-1, 0)
            return
        }
        isFetching = true

        scope.launch {
            try {
                val url = buildWindowUrl(startFromId)
                Log.w(TAG, "fetchWindowBatch: GET $url")

                val response = apiService.getVerticalPlaylist(url, origin.headers)
                if (!response.isSuccessful) {
                    throw IOException("Playlist API failed: ${response.code()}")
                }

                val body = response.body()
                val items = body?.medias ?: emptyList()
                val serverStartIndex = body?.startIndex
                val hasPrevious = body?.hasPrevious ?: false
                Log.w(TAG, "fetchWindowBatch: ${items.size} items, startIndex=$serverStartIndex, hasPrevious=$hasPrevious")

                if (items.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        // An empty window turns off both directions. The generation is not bumped,
                        // so directional fetches already in flight still apply.
                        resetWindowBatch(onComplete)
                    }
                    return@launch
                }

                // Clamped into the returned list. With startIndex 7 and 5 items it becomes 4; with
                // null or a negative value it becomes 0.
                val clampedServerIndex = when {
                    serverStartIndex == null -> 0
                    serverStartIndex < 0 -> 0
                    serverStartIndex >= items.size -> items.size - 1
                    else -> serverStartIndex
                }

                // Load configs in parallel, pairing each deferred with its
                // original index so the requested item can be located after
                // failed items are dropped.
                val results = items
                    .mapIndexed { origIdx, item ->
                        origIdx to async {
                            createFetchedReelItem(this@VerticalContentManager, item, body)
                        }
                    }
                    .map { (origIdx, deferred) -> origIdx to deferred.await() }
                val surviving = results.filter { it.second != null }
                val reelItems = surviving.map { it.second!! }

                if (reelItems.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        resetWindowBatch(onComplete)
                    }
                    return@launch
                }

                // First surviving item at or after the requested position.
                val adapterStartIndex = surviving
                    .indexOfFirst { it.first >= clampedServerIndex }
                    .let { if (it < 0) 0 else it }
                withContext(Dispatchers.Main) {
                    // Bumping the generation makes every directional fetch started before this
                    // point discard its result. Items are appended here; the queue is not cleared
                    // in this method.
                    queueGeneration++
                    hasPreviousContent = hasPrevious
                    hasMoreContent = true
                    reelItems.forEach { mediaProvider.addReelItem(it) }
                    // The second argument is the number of surviving items, not the server total.
                    onComplete(adapterStartIndex, reelItems.size)
                }
            } catch (e: Exception) {
                Log.e(TAG, "fetchWindowBatch failed: ${e.message}", e)
                withContext(Dispatchers.Main) { notifyEmptyWindowBatch(onComplete) }
            } finally {
                isFetching = false
            }
        }
    }

    /**
     * Fetches the items before the first item of the queue and prepends them.
     *
     * @param firstItemId The id of the first item currently in the queue.
     * @param count How many items to prepend (default preloadDistance).
     * @param onComplete Called with the number of items prepended.
     */
    fun fetchPreviousBatch(
        firstItemId: String,
        count: Int = preloadDistance,
        onComplete: (prependedCount: Int) -> Unit = { }
    ) {
        // As with forward fetches, a call during a backward fetch returns silently.
        // hasPreviousContent starts false, so nothing is fetched backward until a window fetch
        // sets it.
        if (isFetchingBackward || !hasPreviousContent) {
            if (!hasPreviousContent) {
                onComplete(0)
            }
            return
        }
        isFetchingBackward = true
        val generation = queueGeneration

        scope.launch {
            try {
                val url = buildBackwardUrl(firstItemId)
                Log.w(TAG, "fetchPreviousBatch: GET $url")

                val response = apiService.getVerticalPlaylist(url, origin.headers)
                if (!response.isSuccessful) {
                    throw IOException("Playlist API failed: ${response.code()}")
                }

                val body = response.body()
                val items = body?.medias ?: emptyList()
                Log.w(TAG, "fetchPreviousBatch: received ${items.size} items")
                if (items.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        if (queueGeneration == generation) {
                            hasPreviousContent = false
                        }
                        onComplete(0)
                    }
                    return@launch
                }

                // Configs are resolved, and cached, for every returned item, although only the
                // last count items are prepended.
                val reelItems = items.map { item ->
                    async {
                        loadPreviousReelItem(item, body)
                    }
                }.awaitAll().filterNotNull()

                if (reelItems.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        completePreviousBatch(generation, onComplete)
                    }
                    return@launch
                }

                withContext(Dispatchers.Main) {
                    if (queueGeneration != generation) {
                        // Unlike the forward path, a stale backward result still reports 0 to the
                        // caller.
                        onComplete(0)
                        return@withContext
                    }
                    // The response holds items before firstItemId, so the last ones are nearest
                    // the current queue. Inserting at 0, 1, … keeps their order: [A, B] in front
                    // of [C, …] gives [A, B, C, …].
                    val newItems = dedupeAgainstQueue(reelItems.takeLast(count))
                    newItems.forEachIndexed { index, reelItem -> mediaProvider.addReelItem(index, reelItem) }
                    // Taken from this response only after a successful prepend. A missing field
                    // ends backward paging.
                    hasPreviousContent = body?.hasPrevious ?: false
                    onComplete(newItems.size)
                }
            } catch (e: Exception) {
                Log.e(TAG, "fetchPreviousBatch failed: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    completePreviousBatch(generation, onComplete)
                }
            } finally {
                isFetchingBackward = false
            }
        }
    }

    /**
     * Refresh re-fetch: fetches the window starting at [mediaId] and returns
     * the items from the server-supplied start index onwards. Rebuilding the
     * player queue from them is the caller's job.
     */
    fun fetchRefreshBatch(
        mediaId: String,
        onComplete: (items: List<ReelItem>) -> Unit
    ) {
        if (isFetching) {
            Log.w(TAG, "fetchRefreshBatch: another whole-queue fetch is in flight, ignoring")
            onComplete(emptyList())
            return
        }
        isFetching = true

        scope.launch {
            try {
                val url = buildWindowUrl(mediaId)
                Log.w(TAG, "fetchRefreshBatch: GET $url")

                val response = apiService.getVerticalPlaylist(url, origin.headers)
                if (!response.isSuccessful) {
                    throw IOException("Playlist API failed: ${response.code()}")
                }

                val body = response.body()
                val items = body?.medias ?: emptyList()
                // The upper bound is kept at least 0 because coerceIn throws when max < min, which
                // an empty list would cause. With startIndex 9 and 4 items the result is 3.
                val startIndex = (body?.startIndex ?: 0)
                    .coerceIn(0, (items.size - 1).coerceAtLeast(0))
                val forwardItems = items.drop(startIndex)

                if (forwardItems.isEmpty()) {
                    withContext(Dispatchers.Main) { completeRefreshBatchEmpty(onComplete) }
                    return@launch
                }

                val reelItems = forwardItems.map { item ->
                    async {
                        loadRefreshReelItem(item, body)
                    }
                }.awaitAll().filterNotNull()

                withContext(Dispatchers.Main) {
                    // The generation is bumped and forward paging re-enabled even when every
                    // config failed and the list is empty.
                    queueGeneration++
                    hasMoreContent = true
                    onComplete(reelItems)
                }
            } catch (e: Exception) {
                Log.e(TAG, "fetchRefreshBatch failed: ${e.message}", e)
                withContext(Dispatchers.Main) { completeRefreshBatchEmpty(onComplete) }
            } finally {
                isFetching = false
            }
        }
    }

    /** Drops items whose id is already in the queue or repeated within [items]. */
    internal fun dedupeAgainstQueue(items: List<ReelItem>): List<ReelItem> {
        // getReelItem may return null or an item without id; those positions add nothing to the
        // set.
        val existingIds = HashSet<String?>(mediaProvider.itemCount)
        for (i in 0 until mediaProvider.itemCount) {
            mediaProvider.getReelItem(i)?.id?.let { existingIds.add(it) }
        }
        // add returns false for an id already present, so this drops ids repeated inside items as
        // well as ones already queued. The first occurrence wins.
        val result = items.filter { existingIds.add(it.id) }
        if (result.size != items.size) {
            Log.w(TAG, "dedupeAgainstQueue: skipped ${items.size - result.size} duplicate id(s)")
        }
        return result
    }

    internal suspend fun getConfig(mediaId: String): ConfigMain {
        // Cached configs skip the network. Two concurrent misses for the same id both fetch, and
        // the later put replaces the earlier one.
        configCache.get(mediaId)?.let { return it }

        val url = "$mediastreamerBaseUrl/video/${mediaId}.json?player=$playerId"
        val response = apiService.getMediaInfo(url, origin.headers)
        if (!response.isSuccessful) {
            throw IOException("Config API failed: ${response.code()}")
        }
        // A null body is a failure, so nothing null is ever cached.
        val body = response.body() ?: throw IOException("Empty config response")
        configCache.put(mediaId, body)
        return body
    }

    internal fun createReelItem(item: VerticalPlaylistItem, config: ConfigMain, total: Int? = null): ReelItem {
        val format = when {
            // playlistVideoFormat is used even when srcList has no such key. The lookup below then
            // falls back to the first source.
            msConfig?.playlistVideoFormat != null -> msConfig.playlistVideoFormat.toString()
            config.srcList.keys.contains(msConfig?.videoFormat.toString()) -> msConfig?.videoFormat.toString()
            else -> "hls"
        }
        // With no sources at all, the URL is empty and the MediaItem is still built with an empty
        // URI.
        val baseUrl = config.srcList[format] ?: config.srcList.values.firstOrNull() ?: ""
        // configForItem is null when msConfig is null. accessToken is set on the copy, not on
        // msConfig.
        val configForItem = msConfig?.copy()?.apply {
            accessToken = item.accessToken
        }
        val videoUrl = if (baseUrl.isNotEmpty()) {
            baseUrl + buildReelsQueryString(context, config, configForItem)
        } else {
            ""
        }
        val mediaItem = MediaItem.Builder()
            .setUri(videoUrl)
            .setMediaId(item.id)
            .build()
        return ReelItem(
            item.id,
            item.episodeId,
            item.title,
            item.thumbnail ?: "",
            videoUrl,
            mediaItem,
            item.description,
            item.contentDetail,
            null,
            null,
            item.order,
            total,
            isLocked = item.isLocked,
            isLiked = item.isLiked,
            config = config,
            msConfig = configForItem
        )
    }

    fun release() {
        // A cancelled scope starts no new coroutines, so the manager cannot fetch again after
        // release.
        scope.cancel()
        configCache.evictAll()
    }
}
