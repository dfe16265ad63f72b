package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import androidx.recyclerview.widget.RecyclerView

/**
 * The queue of reels behind the pager. Every change is reported to [adapter], so it is changed
 * on the main thread only.
 */
class DynamicMediaProvider {
    private val items = ArrayList<ReelItem>()

    /** The page adapter told of each change; null until the pager is built. */
    var adapter: RecyclerView.Adapter<*>? = null

    val itemCount: Int get() = items.size

    /** The item at [index], or null out of range. */
    fun getReelItem(index: Int): ReelItem? = items.getOrNull(index)

    fun addReelItem(item: ReelItem) {
        items.add(item)
        adapter?.notifyItemInserted(items.size - 1)
    }

    fun addReelItem(index: Int, item: ReelItem) {
        items.add(index, item)
        adapter?.notifyItemInserted(index)
    }

    /** Appends [newItems]; returns the index of the first one and how many were added. */
    fun addItems(newItems: List<ReelItem>): Pair<Int, Int> {
        val start = items.size
        items.addAll(newItems)
        if (newItems.isNotEmpty()) adapter?.notifyItemRangeInserted(start, newItems.size)
        return start to newItems.size
    }

    /** Puts [newItems] in front of the queue, in their order; returns how many. */
    fun prependItems(newItems: List<ReelItem>): Int {
        items.addAll(0, newItems)
        if (newItems.isNotEmpty()) adapter?.notifyItemRangeInserted(0, newItems.size)
        return newItems.size
    }

    fun removeReelItem(index: Int) {
        items.removeAt(index)
        adapter?.notifyItemRemoved(index)
    }

    fun clear() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }
}
