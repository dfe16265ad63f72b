// Stand-in for androidx.viewpager2, not that library: a vertical pager over a RecyclerView.Adapter, one page at a time.
package androidx.viewpager2.widget;

import static androidx.recyclerview.widget.RecyclerView.NO_POSITION;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time. Its only child is a {@link RecyclerView}, which creates,
 * binds and attaches the holders of the current page and of one page on each side (see there).
 * Pages stack and swipe vertically whatever the orientation set: a drag up past a
 * quarter of the pager's height (at least the touch slop) shows the next page, a drag down the
 * previous one.
 *
 * <p>onPageSelected is called at once by setCurrentItem and a swipe. When the adapter is set or
 * its items change, currentItem follows the page shown (an insert or remove before it shifts it),
 * and a check posted to the main looper calls onPageSelected(currentItem) if it differs from the
 * last one reported; that is how the first page, 0, is reported once there are items. A current
 * page that is removed gives way to the page after the removed ones (or the new last page), which
 * is reported only if its index differs.
 */
@SuppressWarnings("rawtypes")
public final class ViewPager2 extends ViewGroup {
    public static final int ORIENTATION_VERTICAL = 1;

    private final Pages pages;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private int orientation = ORIENTATION_VERTICAL;
    private int lastReported = NO_POSITION;
    private float downX;
    private float downY;
    private boolean dragging;

    private final RecyclerView.AdapterDataObserver changeObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            postPageCheck();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            postPageCheck();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            postPageCheck();
        }
    };

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pages = new Pages(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return pages.getAdapter();
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = pages.getAdapter();
        if (old != null) old.unregisterAdapterDataObserver(changeObserver);
        pages.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(changeObserver);
        postPageCheck();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The page shown; 0 while there are no items. */
    public int getCurrentItem() {
        return Math.max(0, pages.current());
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** Shows the page (clamped to the items there are); there is no scroll animation. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int target = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (target == pages.current()) return;
        pages.scrollToPosition(target);
        report(target);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.remove(callback);
    }

    private void postPageCheck() {
        mainHandler.post(() -> {
            int current = pages.current();
            if (current != lastReported) report(current);
        });
    }

    private void report(int position) {
        lastReported = position;
        if (position == NO_POSITION) return;
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            float threshold = Math.max(touchSlop, getHeight() / 4f);
            if (dy <= -threshold) {
                setCurrentItem(getCurrentItem() + 1);
            } else if (dy >= threshold) {
                setCurrentItem(getCurrentItem() - 1);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) dragging = false;
        return true;
    }

    /** Notes where a touch starts and whether it has become a vertical drag. */
    private void track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = Math.abs(event.getY() - downY);
            if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) dragging = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        pages.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pages.layout(0, 0, r - l, b - t);
    }

    /** Told when a page becomes the current one. */
    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {}
    }

    /** The inner list. */
    private final class Pages extends RecyclerView {
        Pages(Context context) {
            super(context);
        }

        int current() {
            return getCurrentPosition();
        }
    }
}
