/*
 * Checks the 最新 tab of MainAty and the keyword search screen. The tab test follows one ordered
 * path where each step relies on the state the one before left behind. It loads, pages, finds the
 * title controls locked behind a login, filters, logs in, changes city and filters by district.
 * The 日结 filter chosen before the login is still in force after the city change. The search test
 * reuses one SearchAty for an empty keyword, a match and a miss.
 */
package com.Alsavo.parttime.homepager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.now.NowFgt;
import com.Alsavo.parttime.search.SearchAty;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.Alsavo.parttime.homepager.HomeTest.clickRow;
import static com.Alsavo.parttime.homepager.HomeTest.giveBack;
import static com.Alsavo.parttime.homepager.HomeTest.pullUp;
import static com.Alsavo.parttime.homepager.HomeTest.pullUpOffline;
import static com.Alsavo.parttime.homepager.HomeTest.rows;
import static com.Alsavo.parttime.homepager.HomeTest.tip;
import static com.Alsavo.parttime.homepager.ListsTest.choose;
import static com.Alsavo.parttime.homepager.ListsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NowTest extends AppTestBase {

    /** 最新 lists the located city's jobs, pages, filters; city and search need a login; a chosen city reloads. */
    @Test
    public void latestTabPagesFiltersAndChangesCity() throws Exception {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.main_tab_now).performClick();
        // Clicking the tab swaps the content fragment. Waiting until main_content holds a NowFgt
        // keeps the cast below from meeting the previous fragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof NowFgt);
        final NowFgt now = (NowFgt) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ListView lv = now.now_fgt_lv.getRefreshableView();
        waitForRows(lv, 10);
        // Before any choice, the title shows the located city.
        assertEquals("深圳市", now.fgt_title_tv_left.getText().toString());
        // each row's label has its type's colour: 家教 red, 其他 blue
        View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
        // The first row is a 家教 job, so its label background, a GradientDrawable, must carry the
        // red #fd2c4c.
        assertEquals(Color.parseColor("#fd2c4c"), ((GradientDrawable) first.findViewById(R.id.item_home_tv_month).getBackground()).getColor().getDefaultColor());
        pullUpOffline(now.now_fgt_lv);
        pullUp(now.now_fgt_lv);
        waitForRows(lv, 18);
        assertTrue("stays at the rows read", lv.getFirstVisiblePosition() > 0);
        // While logged out, both the search icon and the city title open LoginAty instead of their
        // own screens.
        now.fgt_title_img_right.performClick();
        next(main, LoginAty.class);
        now.fgt_title_tv_left.performClick();
        next(main, LoginAty.class);

        // The filter is chosen while logged out. Its 8 日结 rows replace the 18 paged rows.
        choose(now.now_lay_js, "日结");
        waitForRows(lv, 8);
        login("13800138000", "123456");
        // After login, the same two controls open SearchAty and CityAty.
        now.fgt_title_img_right.performClick();
        next(main, SearchAty.class);
        now.fgt_title_tv_left.performClick();
        final CityAty city = next(main, CityAty.class);
        city.city_edit_cityname.setText("广州");
        city.city_edit_cityname.requestFocus();
        // Enter is sent while the city field has focus, and that starts the city search, which
        // matches 1 row, 广州市.
        city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> city.city_lv.getAdapter() != null && city.city_lv.getAdapter().getCount() == 1);
        clickRow(city.city_lv, 0);
        giveBack(main, city);
        // the 日结 filter stays: one of 广州市's two jobs
        waitForRows(lv, 1);
        assertEquals("广州市", now.fgt_title_tv_left.getText().toString());
        assertTrue(rows(lv).get(0).contains("手机卖场促销"));
        // 天河区 together with 日结 matches nothing, so the tip shows and the list is hidden.
        assertTrue(choose(now.now_lay_address, "天河区").contains("越秀区"));
        waitFor(() -> tip().contains("暂无兼职"));
        assertEquals(View.GONE, now.now_fgt_lv.getVisibility());
        // Lifting 日结 leaves 天河区's single job, whose id is "18".
        choose(now.now_lay_js, "全部");
        waitForRows(lv, 1);
        clickRow(lv, 0);
        assertEquals("18", next(main, JobdetailsAty.class).getIntent().getStringExtra("r_id"));
    }

    /** A keyword finds jobs of any city, a row opens its details; an empty keyword or no match gives a tip. */
    @Test
    public void searchByKeyword() {
        final SearchAty search = Robolectric.buildActivity(SearchAty.class).setup().get();
        // With an empty keyword, the tip must be exactly 请输入关键字.
        search.findViewById(R.id.search_btn_search).performClick();
        assertEquals("请输入关键字", tip());

        search.search_et_keyword.setText("家教");
        search.findViewById(R.id.search_btn_search).performClick();
        waitForRows(search.search_lv, 3);
        // A result row reads as settlement, title, district and then a yyyy-MM-dd date. The first
        // match lies in 福田区.
        assertTrue(rows(search.search_lv).get(0).matches("周结 小学英语家教 .* 福田区 .*\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(rows(search.search_lv).get(2).contains("初中数学家教"));
        clickRow(search.search_lv, 2);
        assertEquals("1", next(search, JobdetailsAty.class).getIntent().getStringExtra("r_id"));

        search.search_et_keyword.setText("潜水");
        search.findViewById(R.id.search_btn_search).performClick();
        // A miss empties the list, so the 3 earlier rows don't linger.
        waitFor(() -> tip().contains("没有找到相关兼职"));
        assertEquals(0, rows(search.search_lv).size());
    }
}
