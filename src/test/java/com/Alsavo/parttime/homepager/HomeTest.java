package com.Alsavo.parttime.homepager;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.details.WebviewAty;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.search.SearchAty;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The main screen with 首页 loaded. */
    static HomeFgt home(MainAty main) {
        final HomeFgt home = (HomeFgt) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        waitFor(() -> home.home_tv_all.isEnabled());
        return home;
    }

    /** A swipe down on a SwipeRefreshLayout: its spinner shows and it tells its listener (its animation needs real frames). */
    public static void swipe(SwipeRefreshLayout s) {
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(s, "mListener")).onRefresh();
    }

    /** Scrolls the list to its end and pulls it up with a finger for the next page. */
    public static void pullUp(PullToRefreshListView v) {
        ListView lv = v.getRefreshableView();
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /** A pull-up while the network is down: the tip says so; the network is back afterwards. */
    public static void pullUpOffline(PullToRefreshListView v) throws java.io.IOException {
        System.setProperty("http.proxyPort", closedPort());
        try {
            pullUp(v);
            waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /** The texts of each row a list shows (headers and footers left out). */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    static void clickRow(ListView lv, int i) {
        lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
    }

    static String tip() {
        return ShadowToast.getLatestToast() == null ? "" : String.join("", texts(ShadowToast.getLatestToast().getView()));
    }

    /** Gives `to`'s result back to `from`, which started it for a result. */
    static void giveBack(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The located city, the adverts' pictures, the featured jobs and entries; a guest is sent to log in. */
    @Test
    public void homeShowsLocatedCityAdvertsAndFeaturedJobs() {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        final HomeFgt home = home(main);
        assertEquals("深圳市", home.fgt_title_tv_left.getText().toString());
        assertEquals("家教", home.home_tv_model.getText().toString());
        assertEquals("日结专区", home.home_tv_day.getText().toString());
        assertEquals(6, home.home_listview.getChildCount());
        assertTrue(texts(home.home_listview).containsAll(java.util.Arrays.asList("初中数学家教", "周结", "南山区")));

        // three adverts; their pictures come from the backend's image URLs
        final ViewGroup pager = (ViewGroup) home.home_banner.getChildAt(0);
        assertEquals(3, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof TransitionDrawable);
        pager.getChildAt(0).performClick();
        WebviewAty web = next(main, WebviewAty.class);
        assertTrue(shadowOf(web.pager_webview).getLastLoadDataWithBaseURL().data.contains("暑期兼职季"));

        for (View v : new View[]{home.home_tv_all, home.home_tv_model, home.home_tv_nearby, home.home_tv_day,
                home.fgt_title_img_right, home.home_listview.getChildAt(0)}) {
            v.performClick();
            next(main, LoginAty.class);
        }
        login("13800138000", "123456");
        home.fgt_title_img_right.performClick();
        next(main, SearchAty.class);
        home.home_listview.getChildAt(0).performClick();
        assertEquals("23", next(main, JobdetailsAty.class).getIntent().getStringExtra("r_id"));
    }

    /** Pulling the home screen down locates again and loads the new city (here one without featured jobs). */
    @Test
    public void pullDownLocatesAgain() {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        HomeFgt home = home(main);
        // scrolled down, a pull does not refresh; back at the top it does
        home.home_vpscroll.scrollTo(0, 50);
        assertTrue(!home.home_swipe.isEnabled());
        home.home_vpscroll.scrollTo(0, 0);
        assertTrue(home.home_swipe.isEnabled());
        System.setProperty("location.city", "上海市");
        try {
            swipe(home.home_swipe);
            waitFor(() -> home.home_tv_model.getText().toString().equals("发单"));
        } finally {
            System.clearProperty("location.city");
        }
        assertEquals("上海市", home.fgt_title_tv_left.getText().toString());
        assertEquals(0, home.home_listview.getChildCount());
        assertTrue(!home.home_swipe.isRefreshing());
    }

    /** A city found by its name, or the located one, goes back to 首页, which reloads for it. */
    @Test
    public void cityChosenByNameOrLocationReloadsHome() throws InterruptedException {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        HomeFgt home = home(main);
        home.fgt_title_tv_left.performClick();
        final CityAty city = next(main, CityAty.class);
        city.city_edit_cityname.setText("广");
        city.city_edit_cityname.requestFocus();
        city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> city.city_lv.getAdapter() != null && city.city_lv.getAdapter().getCount() > 0);
        assertEquals("[广州市]", rows(city.city_lv).toString());
        clickRow(city.city_lv, 0);
        giveBack(main, city);
        waitFor(() -> home.home_listview.getChildCount() == 1);
        assertEquals("广州市", home.fgt_title_tv_left.getText().toString());
        assertTrue(texts(home.home_listview).contains("高中英语家教"));

        // a name without a city: one search for the Enter key pressed and released, one tip, no rows
        home.fgt_title_tv_left.performClick();
        final CityAty other = next(main, CityAty.class);
        other.city_edit_cityname.setText("火星");
        other.city_edit_cityname.requestFocus();
        int tips = ShadowToast.shownToastCount();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> tip().contains("没有找到该城市"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tips + 1, ShadowToast.shownToastCount());
        // 定位 shows the located city; choosing it goes back
        other.city_tv_location.performClick();
        waitForText(other, "当前城市：深圳市");
        other.city_tv_address.performClick();
        giveBack(main, other);
        waitFor(() -> home.home_listview.getChildCount() == 6);
        assertEquals("深圳市", home.fgt_title_tv_left.getText().toString());
    }
}
