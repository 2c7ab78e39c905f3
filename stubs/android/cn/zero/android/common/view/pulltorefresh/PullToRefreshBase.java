// Stand-in for the pull-to-refresh base view (Chris Banes' library, as bundled in cn.zero): wraps a scrolling view, pulled down at its start or up at its end to refresh.
package cn.zero.android.common.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Indicators shown at the start (pull down) and end (pull up); the subclass places them. */
    protected final TextView startLabel;
    protected final TextView endLabel;
    private final T refreshableView;
    private final float threshold;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean pullingStart;
    private boolean pullingEnd;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        startLabel = label(context);
        endLabel = label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        label.setPadding(0, pad, 0, pad);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first content, so a pull down refreshes. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last content, so a pull up loads more. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends a running refresh; does nothing when none runs. */
    public void onRefreshComplete() {
        // The labels are hidden at once here, whereas Chris Banes' library animates the header
        // back out of view.
        refreshing = false;
        startLabel.setVisibility(GONE);
        endLabel.setVisibility(GONE);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // An enclosing SwipeRefreshLayout asks this to know whether the list is at its top.
        return direction < 0 ? !isReadyForPullStart() : !isReadyForPullEnd();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                boolean listening = !refreshing && (onRefreshListener != null || onRefreshListener2 != null);
                pullingStart = listening && isReadyForPullStart();
                // Pulling up is armed here only while an OnRefreshListener2 is set; in Chris
                // Banes' library the pull directions follow the mode set by setMode or the layout,
                // not the kind of listener.
                pullingEnd = listening && onRefreshListener2 != null && isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pullingStart && dy > 0) {
                    startLabel.setVisibility(VISIBLE);
                    startLabel.setText(dy > threshold ? "松开刷新" : "下拉刷新");
                } else if (!refreshing) {
                    startLabel.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                if (pullingStart && pulled > threshold && isReadyForPullStart()) {
                    startRefresh(true);
                } else if (pullingEnd && -pulled > threshold && isReadyForPullEnd()) {
                    startRefresh(false);
                } else if (!refreshing) {
                    startLabel.setVisibility(GONE);
                }
                pullingStart = pullingEnd = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    startLabel.setVisibility(GONE);
                }
                pullingStart = pullingEnd = false;
                break;
        }
        // Every touch is passed on to the wrapped view, so it keeps scrolling during a pull and
        // only the label reacts; the library takes over the gesture instead and slides the header
        // in.
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(boolean atStart) {
        refreshing = true;
        TextView label = atStart ? startLabel : endLabel;
        label.setText(atStart ? "正在刷新…" : "正在加载…");
        label.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (atStart) {
            onRefreshListener2.onPullDownToRefresh(this);
        } else {
            onRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
