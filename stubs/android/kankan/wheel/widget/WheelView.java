// Stand-in for android-wheel's WheelView: shows the visible items around the current one; a drag or tap turns it.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * This stub lays its rows out as child views of a LinearLayout and turns a whole row at a time,
 * with no fling and no cyclic mode; android-wheel's WheelView is a plain View that draws its items
 * itself and scrolls them smoothly.
 */
public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint();
    private final int touchSlop;
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean scrolling;
    private float downY;
    private int downItem;
    private int rowHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(0x22000000);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item (clamped to the adapter's range); listeners hear of it only if it changed. */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // An index past either end is clamped here to the first or last item; android-wheel
        // instead ignores such an index unless the wheel is cyclic, in which case it wraps around.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Shows visibleItems rows with the current item in the middle; rows past either end keep their place, blank. */
    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            boolean inRange = i >= 0 && i < count;
            View row = adapter.getItem(inRange ? i : 0, null, this);
            if (row == null) {
                continue;
            }
            row.setVisibility(inRange ? VISIBLE : INVISIBLE);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int itemHeight() {
        View row = getChildAt(0);
        if (row != null && row.getHeight() > 0) {
            return row.getHeight();
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                rowHeight = itemHeight();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(dy) > touchSlop) {
                    startScrolling();
                }
                if (scrolling) {
                    setCurrentItem(downItem - Math.round(dy / rowHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    setCurrentItem(downItem - Math.round(dy / rowHeight));
                } else {
                    // A tap on a row above or below the middle turns the wheel to that row.
                    int middle = visibleItems / 2;
                    for (int i = 0; i < getChildCount(); i++) {
                        View row = getChildAt(i);
                        if (i != middle && row.getVisibility() == VISIBLE && event.getY() >= row.getTop() && event.getY() < row.getBottom()) {
                            startScrolling();
                            setCurrentItem(currentItem + i - middle);
                            break;
                        }
                    }
                }
                finishScrolling();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                break;
        }
        return true;
    }

    private void startScrolling() {
        scrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (!scrolling) {
            return;
        }
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A light band behind the current (middle) row.
        View middle = getChildAt(visibleItems / 2);
        if (middle != null && visibleItems > 1) {
            canvas.drawRect(0, middle.getTop(), getWidth(), middle.getBottom(), paint);
        }
    }
}
