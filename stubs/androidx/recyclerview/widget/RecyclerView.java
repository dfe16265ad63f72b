// Stand-in for androidx.recyclerview, not that library: a list that shows one page at a time (as ViewPager2 uses it), with Adapter and ViewHolder.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's item at the current position over its whole area, stacked vertically with
 * the pages next to it, which are kept bound and attached offscreen. Holders are created and bound
 * through the adapter before their view is added, so a holder that listens to its view's attach
 * state is bound when it hears of it. Holders that leave go to the adapter's onViewRecycled and
 * are reused for other items. Adapter notifications move holders' positions; an
 * insert or remove before the current page moves the current position with it, so the same page
 * stays shown. When the current page is removed, the page after it (or the last) is shown.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    @Nullable private Adapter adapter;
    private final AdapterDataObserver observer = new PositionObserver();
    private final List<ViewHolder> attached = new ArrayList<>();
    private final List<ViewHolder> recycled = new ArrayList<>();
    private int current = NO_POSITION;

    public RecyclerView(Context context) {
        super(context);
    }

    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            for (ViewHolder holder : new ArrayList<>(attached)) recycle(holder);
            recycled.clear();
        }
        this.adapter = adapter;
        current = NO_POSITION;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        fill();
    }

    /** Shows the page at the position (clamped to the items there are). */
    public void scrollToPosition(int position) {
        current = position;
        fill();
    }

    /** The attached holder bound to the position, or null. */
    @Nullable
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder holder : attached) {
            if (holder.position == position) return holder;
        }
        return null;
    }

    /** Stand-in hook: the position shown, NO_POSITION while there are no items. */
    protected int getCurrentPosition() {
        return current;
    }

    /** Attaches the pages around the current one and lets the others go. */
    private void fill() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        current = count == 0 ? NO_POSITION : Math.max(0, Math.min(current, count - 1));
        int around = 1;
        for (ViewHolder holder : new ArrayList<>(attached)) {
            if (current == NO_POSITION || holder.position == NO_POSITION || holder.position >= count
                    || Math.abs(holder.position - current) > around) {
                recycle(holder);
            }
        }
        if (current != NO_POSITION) {
            for (int d = 0; d <= around; d++) {
                attach(current + d, count);
                attach(current - d, count);
            }
        }
        requestLayout();
    }

    private void attach(int position, int count) {
        if (position < 0 || position >= count || findViewHolderForAdapterPosition(position) != null) {
            return;
        }
        ViewHolder holder = recycled.isEmpty() ? adapter.createViewHolder(this, 0) : recycled.remove(0);
        adapter.bindViewHolder(holder, position);
        attached.add(holder);
        addView(holder.itemView);
    }

    private void recycle(ViewHolder holder) {
        attached.remove(holder);
        removeView(holder.itemView);
        adapter.onViewRecycled(holder);
        holder.position = NO_POSITION;
        recycled.add(holder);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (ViewHolder holder : attached) {
            int top = (holder.position - current) * height;
            holder.itemView.layout(0, top, r - l, top + height);
        }
    }

    /** Keeps holder positions and the current position in step with the adapter's changes. */
    private final class PositionObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            int count = adapter.getItemCount();
            for (ViewHolder holder : new ArrayList<>(attached)) {
                if (holder.position < count) adapter.bindViewHolder(holder, holder.position);
            }
            fill();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            for (ViewHolder holder : attached) {
                if (holder.position >= positionStart) holder.position += itemCount;
            }
            if (current != NO_POSITION && current >= positionStart) current += itemCount;
            fill();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (ViewHolder holder : attached) {
                if (holder.position >= positionStart + itemCount) {
                    holder.position -= itemCount;
                } else if (holder.position >= positionStart) {
                    holder.position = NO_POSITION;
                }
            }
            if (current >= positionStart + itemCount) {
                current -= itemCount;
            } else if (current >= positionStart) {
                current = positionStart;
            }
            fill();
        }
    }

    /** Holds one item's views. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The position of this holder's item in the adapter; NO_POSITION when unbound or removed. */
        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    /** Provides the items' holders and tells observers of every change. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Called when a holder leaves the list; it is then kept for reuse. */
        public void onViewRecycled(VH holder) {}

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    /** Hears of an adapter's changes. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {}

        public void onItemRangeInserted(int positionStart, int itemCount) {}

        public void onItemRangeRemoved(int positionStart, int itemCount) {}
    }
}
