/*
 * Drives the job list screens under Robolectric and checks four things: how they page, how their
 * filters combine, and which job a row opens. The full city list, the featured type list, the
 * settlement list and the nearby list are covered. choose and waitForRows are shared with NowTest,
 * and the row, click, pull-up and tip helpers come from HomeTest. Every check on list contents
 * waits on a condition through waitFor, because replies can land after the click or pull-up that
 * asked for them. Each test builds its own screens, so no list state carries from one test to
 * another.
 */
package com.Alsavo.parttime.homepager;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.Alsavo.parttime.homepager.HomeTest.clickRow;
import static com.Alsavo.parttime.homepager.HomeTest.pullUp;
import static com.Alsavo.parttime.homepager.HomeTest.pullUpOffline;
import static com.Alsavo.parttime.homepager.HomeTest.rows;
import static com.Alsavo.parttime.homepager.HomeTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestBase {

    /** Opens a filter tab's pop-up and chooses the row with that label; returns the pop-up's labels. */
    static List<String> choose(View tab, String label) {
        // The click has to come first, because the pop-up is then read as the latest popup window
        // Robolectric recorded. Without the click, an older pop-up would be read.
        tab.performClick();
        ListView pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
        List<String> labels = rows(pop);
        // The label must be one of the pop-up's rows, since indexOf gives -1 for a label it
        // doesn't list.
        clickRow(pop, labels.indexOf(label));
        // All labels are returned so that callers can check the pop-up's options and their order
        // in the same step as the choice.
        return labels;
    }

    static void waitForRows(final ListView lv, final int n) {
        // The adapter check keeps rows(lv) from being asked before the list has an adapter. The
        // count must match exactly, so too many rows keep it waiting just as too few do.
        waitFor(() -> lv.getAdapter() != null && rows(lv).size() == n);
    }

    /** The city's jobs, paged (page 2 appends, a page that failed is asked again), with combined filters that start again at page 1. */
    @Test
    public void allJobsPageAndFilter() throws Exception {
        AllpartAty all = Robolectric.buildActivity(AllpartAty.class,
                new Intent(app(), AllpartAty.class).putExtra("district", "深圳市")).setup().get();
        final ListView lv = all.now_fgt_lv.getRefreshableView();
        // Page 1 holds 10 rows.
        waitForRows(lv, 10);
        pullUpOffline(all.now_fgt_lv);
        // Worked numbers: page 1 gives 10 rows, the offline pull-up adds none, and this pull-up
        // must add page 2. A total of 18 means page 2 gave 8 rows and was not skipped because of
        // the failed attempt.
        pullUp(all.now_fgt_lv);
        waitForRows(lv, 18);
        // A first visible position above 0 shows that the list kept its scroll when page 2 was
        // appended, rather than jumping back to the top.
        assertTrue("stays at the rows read", lv.getFirstVisiblePosition() > 0);
        pullUp(all.now_fgt_lv);
        // The third pull-up finds no further page. The tip and the unchanged 18 rows together show
        // that nothing was appended.
        waitFor(() -> tip().contains("没有更多了"));
        assertEquals(18, rows(lv).size());

        // settlement labels in the codes' order; 日结 lists only 日结 jobs, from page 1
        assertEquals(Arrays.asList("全部", "日结", "周结", "月结", "完工结算"), choose(all.now_lay_js, "日结"));
        // The 8 rows replace the 18 already listed instead of being added to them, which shows
        // that a filter reloads from page 1.
        waitForRows(lv, 8);
        for (String row : rows(lv)) {
            assertTrue(row, row.startsWith("日结 "));
        }
        // 家教 and 日结 together: none; the list hides, the filters stay usable
        choose(all.now_lay_all, "家教");
        // With no job matching both filters, the list is hidden instead of being shown empty.
        waitFor(() -> all.now_fgt_lv.getVisibility() == View.GONE);
        assertTrue(tip().contains("暂无兼职"));
        // 全部 lifts the settlement filter
        choose(all.now_lay_js, "全部");
        // Only the 家教 filter remains, which gives 2 rows, and the list must be visible again.
        waitForRows(lv, 2);
        assertEquals(View.VISIBLE, all.now_fgt_lv.getVisibility());
        // The address pop-up offers 全部 and the city's districts. Choosing 南山区 narrows the 2 家教
        // jobs to 1.
        assertTrue(choose(all.now_lay_address, "南山区").containsAll(Arrays.asList("全部", "福田区", "龙岗区")));
        waitForRows(lv, 1);
        assertTrue(rows(lv).get(0).contains("初中数学家教"));
        clickRow(lv, 0);
        // A row click passes the job id as the r_id extra, and the 南山区 家教 job has id "1".
        assertEquals("1", next(all, JobdetailsAty.class).getIntent().getStringExtra("r_id"));
    }

    /** The home entries open the featured type, nearby and settlement lists of the city; a page that failed is asked again. */
    @Test
    public void homeEntriesOpenTheirLists() throws Exception {
        login("13800138000", "123456");
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        HomeFgt home = HomeTest.home(main);

        home.home_tv_model.performClick();
        ModelAty model = next(main, ModelAty.class);
        // The type screen is titled with the featured type, and each of its rows must contain that
        // type between spaces.
        assertEquals("家教", model.aty_title_tv_center.getText().toString());
        waitForRows(model.nearby_lv.getRefreshableView(), 2);
        for (String row : rows(model.nearby_lv.getRefreshableView())) {
            assertTrue(row, row.contains(" 家教 "));
        }
        assertTrue("at the top a pull down refreshes", model.nearby_swipe.isEnabled());
        pullUpOffline(model.nearby_lv);
        pullUp(model.nearby_lv);
        // The 2 type rows fit on one page, so the pull-up that follows the failed one ends in the
        // no-more tip.
        waitFor(() -> tip().contains("没有更多了"));

        home.home_tv_day.performClick();
        DayAty day = next(main, DayAty.class);
        assertEquals("日结专区", day.aty_title_tv_center.getText().toString());
        // The settlement entry lists the 8 日结 jobs, which is the same count the 日结 filter gives on
        // the full list.
        waitForRows(day.nearby_lv.getRefreshableView(), 8);
        for (String row : rows(day.nearby_lv.getRefreshableView())) {
            assertTrue(row, row.startsWith("日结 "));
        }
        pullUpOffline(day.nearby_lv);
        pullUp(day.nearby_lv);
        waitFor(() -> tip().contains("没有更多了"));

        home.home_tv_nearby.performClick();
        NearbyAty near = next(main, NearbyAty.class);
        ListView lv = near.nearby_lv.getRefreshableView();
        // The nearby list pages like the full list, going from 10 rows to 18.
        waitForRows(lv, 10);
        pullUpOffline(near.nearby_lv);
        pullUp(near.nearby_lv);
        waitForRows(lv, 18);
        assertTrue("stays at the rows read", lv.getFirstVisiblePosition() > 0);
        pullUp(near.nearby_lv);
        waitFor(() -> tip().contains("没有更多了"));
        assertEquals(18, rows(lv).size());
        assertEquals(View.VISIBLE, near.nearby_lv.getVisibility());
        // Row 17 is the last of the 18 and came with page 2. It opens r_id "1", so appended rows
        // open their own job.
        clickRow(lv, 17);
        assertEquals("1", next(near, JobdetailsAty.class).getIntent().getStringExtra("r_id"));
    }

    /** A job whose work days are not set yet (an empty job_time) is listed without dates. */
    @Test
    public void jobWithoutWorkDaysIsListed() {
        // Built straight from its extras instead of from the home entry: the city 北京市, settlement
        // code "1" and its title.
        DayAty day = Robolectric.buildActivity(DayAty.class, new Intent(app(), DayAty.class).putExtra("district", "北京市")
                .putExtra("settlement", "1").putExtra("settlement_name", "日结专区")).setup().get();
        waitForRows(day.nearby_lv.getRefreshableView(), 2);
        String row = rows(day.nearby_lv.getRefreshableView()).get(0);
        // Even with no dates, the row keeps its settlement and title at the start and ends with
        // the headcount unit 人.
        assertTrue(row, row.startsWith("日结 问卷数据录入 ") && row.endsWith(" 人"));
        NearbyAty near = Robolectric.buildActivity(NearbyAty.class,
                new Intent(app(), NearbyAty.class).putExtra("district", "北京市")).setup().get();
        // The nearby list for 北京市 must load fully, 3 rows.
        waitForRows(near.nearby_lv.getRefreshableView(), 3);
    }
}
