// Stand-in for PagerSlidingTabStrip (as bundled in cn.zero): one tab per page title of a ViewPager, with an indicator that follows the pager.
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Colours are fixed and no layout attribute is read here, unlike the library's
     * PagerSlidingTabStrip, which takes its indicator, underline and text settings from its own
     * styleable attributes.
     */
    private static final int SELECTED = Color.parseColor("#fd2c4c");
    private static final int NORMAL = Color.parseColor("#333333");

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // The listener is added beside any others here, whereas the library's strip installs its
        // own with setOnPageChangeListener and passes events on to a single delegate.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                select(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int pad = dp(12);
        // A pager without an adapter gives no tabs here, while the library's strip throws
        // IllegalStateException.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(pager.getCurrentItem());
    }

    private void select(int pos) {
        position = pos;
        offset = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == pos ? SELECTED : NORMAL);
        }
        View tab = tabs.getChildAt(pos);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View nextTab = tabs.getChildAt(position + 1);
        if (offset > 0 && nextTab != null) {
            left += (nextTab.getLeft() - left) * offset;
            right += (nextTab.getRight() - right) * offset;
        }
        int height = getHeight();
        paint.setColor(Color.parseColor("#e0e0e0"));
        canvas.drawRect(0, height - dp(1), tabs.getWidth(), height, paint);
        paint.setColor(SELECTED);
        canvas.drawRect(left, height - dp(3), right, height, paint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
