/*
 * Robolectric tests of the member's collected jobs in CollectAty and followed companies in
 * AttentionAty. Both tests read the inner ListView of the pull-to-refresh view and use rows and
 * clickForTip from SignupsTest. rows skips position 0 and the last position, so child 1 and
 * position 1 are the first data row. Each test opens a row's detail screen, undoes the collect or
 * follow, and checks what the list shows afterwards.
 */
package com.Alsavo.parttime.partfgt;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.CompanyAty;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.mine.AttentionAty;
import com.Alsavo.parttime.mine.CollectAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.Alsavo.parttime.partfgt.SignupsTest.clickForTip;
import static com.Alsavo.parttime.partfgt.SignupsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CollectionsTest extends AppTestBase {

    /** The collected jobs with their type labels coloured by type; a row opens the job, and one uncollected there leaves the list. */
    @Test
    public void collectedJobs() {
        login("13800138000", "123456");
        ActivityController<CollectAty> c = Robolectric.buildActivity(CollectAty.class).setup();
        ListView lv = c.get().collect_lv.getRefreshableView();
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("我的收藏", c.get().aty_title_tv_center.getText().toString());
        // A row joins the type label, title, two yyyy-mm-dd dates and the district. The dates are
        // matched by pattern, so the assertion does not depend on their values.
        assertTrue(rows(lv).get(0), rows(lv).get(0).matches("实习生 新媒体运营实习生 \\d{4}-\\d\\d-\\d\\d \\d{4}-\\d\\d-\\d\\d 南山区"));
        assertTrue(rows(lv).get(1), rows(lv).get(1).startsWith("调研 商圈问卷调研 "));
        // Child 1 is the first data row, so this checks that its type label has a bitmap
        // background.
        assertTrue(lv.getChildAt(1).findViewById(R.id.item_collect_post).getBackground() instanceof BitmapDrawable);

        // Position 1 is the first data row, the 实习生 job, whose r_id is 12. After it is
        // uncollected, only the 调研 row must remain.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        JobdetailsAty job = next(c.get(), JobdetailsAty.class);
        assertEquals("12", job.getIntent().getStringExtra("r_id"));
        waitFor(() -> job.jobdetails_tv_collect.getText().toString().equals("已收藏"));
        assertEquals("取消收藏成功", clickForTip(job.jobdetails_tv_collect));
        // The full pause-to-resume cycle is what returning from the job screen does, after which
        // the list must hold one row.
        c.pause().stop().restart().start().resume();
        waitFor(() -> rows(lv).size() == 1);
        assertTrue(rows(lv).get(0).startsWith("调研 商圈问卷调研 "));
    }

    /** The followed companies with stars and open positions; a row opens the company; 取消关注 unfollows it. */
    @Test
    public void followedCompanies() {
        login("13800138000", "123456");
        AttentionAty a = Robolectric.buildActivity(AttentionAty.class).setup().get();
        ListView lv = a.attention_lv.getRefreshableView();
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("[深圳鹏程教育科技有限公司 取消关注 5 分 招聘岗位：5]", rows(lv).toString());
        // A 5 分 rating gives five children in the star layout.
        assertEquals(5, ((android.view.ViewGroup) lv.getChildAt(1).findViewById(R.id.attention_lay_star)).getChildCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals("1", next(a, CompanyAty.class).getIntent().getStringExtra("company_id"));

        assertEquals("取消关注成功", clickForTip(lv.getChildAt(1).findViewById(R.id.item_attention_cancel)));
        // rows skips two positions around the data, so subtracting 2 from the adapter count gives
        // the data rows, here 0.
        assertEquals(0, lv.getAdapter().getCount() - 2);
        // The reset lets the wait see the new screen's own 暂无关注 toast, and the list of an empty
        // result is hidden.
        ShadowToast.reset();
        AttentionAty again = Robolectric.buildActivity(AttentionAty.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("[暂无关注]", texts(ShadowToast.getLatestToast().getView()).toString());
        assertEquals(View.GONE, again.attention_lv.getVisibility());
    }
}
