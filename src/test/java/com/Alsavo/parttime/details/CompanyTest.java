/*
 * Robolectric tests of the company screen reached from a job's details and of that company's
 * reviews list. companyJobsAndReviews logs in, opens job 1 through JobDetailsTest.open, follows
 * the company area to CompanyAty, then goes to EvaluateAty. swipeReloadsReviews builds EvaluateAty
 * directly for company 3, posts a review through the PartTime client, and then fires the swipe
 * listener. rows lays a list out at a fixed size so its rows exist before their texts are read.
 */
package com.Alsavo.parttime.details;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.Alsavo.parttime.details.JobDetailsTest.open;
import static com.Alsavo.parttime.details.JobDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CompanyTest extends AppTestBase {

    /** The texts of the list's rows, laid out as on a screen. */
    static List<String> rows(final ListView lv) {
        // Without an adapter, the layout below would create no rows to read.
        waitFor(() -> lv.getAdapter() != null);
        // A ListView builds its child rows only when measured and laid out, so the fixed 600×1200
        // box decides how many rows exist; rows below that height are absent from the result.
        lv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 600, 1200);
        return texts(lv);
    }

    /** From the job, the company with its stars, introduction and open jobs (which open their details), then its reviews. */
    @Test
    public void companyJobsAndReviews() {
        login("13800138000", "123456");
        JobdetailsAty job = open("1");
        job.findViewById(R.id.jobdetails_lay_company).performClick();
        final CompanyAty c = next(job, CompanyAty.class);
        waitForText(c, "深圳鹏程教育科技有限公司");
        assertEquals("5", text(c.commpany_tv_star_number));
        assertEquals(5, c.company_laystar.getChildCount());
        assertTrue(text(c.company_tv_company_introduce).startsWith("专注中小学一对一辅导"));
        // Index 1 below is the second of these children, which the r_id check afterwards shows to
        // be job 9.
        assertEquals(5, c.company_linear_lv.getChildCount()); // jobs 1, 9, 15, 18, 23
        assertTrue(texts(c.company_linear_lv.getChildAt(1)).containsAll(Arrays.asList("地推扫码推广", "推广", "日结")));
        c.company_linear_lv.getChildAt(1).performClick();
        JobdetailsAty other = next(c, JobdetailsAty.class);
        assertEquals("9", other.getIntent().getStringExtra("r_id"));

        c.findViewById(R.id.company_lay_evaluate).performClick();
        EvaluateAty e = next(c, EvaluateAty.class);
        List<String> reviews = rows(e.evaluate_lv);
        assertEquals("13800138003", reviews.get(0)); // newest first
        assertTrue(reviews.containsAll(Arrays.asList("老师很负责，孩子进步很大，结算准时。", "13800138001", "推广活动安排合理，物料齐全。")));
        View first = e.evaluate_lv.getChildAt(0), second = e.evaluate_lv.getChildAt(1);
        // The number of stars in a review's row equals its rating: 5 for the first review and 4
        // for the second, matching the "mean of 5 and 4" noted in JobDetailsTest.
        assertEquals(5, ((android.view.ViewGroup) first.findViewById(R.id.item_evaluate_laystar)).getChildCount());
        assertEquals(4, ((android.view.ViewGroup) second.findViewById(R.id.item_evaluate_laystar)).getChildCount());
    }

    /** A pull on the reviews fetches them again, with a review written meanwhile. */
    @Test
    public void swipeReloadsReviews() {
        // No login here: the reviews screen only needs the company_id extra.
        Intent i = new Intent(app(), EvaluateAty.class).putExtra("company_id", "3");
        EvaluateAty e = Robolectric.buildActivity(EvaluateAty.class, i).setup().get();
        rows(e.evaluate_lv);
        assertEquals(1, e.evaluate_lv.getAdapter().getCount());
        assertTrue(e.evaluate_swipe.isEnabled()); // the list is at its top: a pull is taken
        String list = reply(l -> new PartTime().jobList("1", "4", l)); // member 1's job 8 (company 3) awaits review
        // (?s) lets .*? run across line breaks, so this keeps the first sign_id's digits; with no
        // match, replaceAll returns the whole reply unchanged and the comment call below gets that
        // instead.
        String sign = list.replaceAll("(?s).*?\"sign_id\":\"(\\d+)\".*", "$1");
        assertTrue(reply(l -> new PartTime().addComment(sign, "1", "4.5", "2.5", "客服培训很细致。", l)).startsWith("ok"));

        // setRefreshing alone does not call the listener, so the private mListener is read by
        // reflection and called directly, as a real pull would.
        e.evaluate_swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(e.evaluate_swipe, "mListener").onRefresh();
        // The wait ends when the screen clears the spinner, which it does once the reload has
        // finished.
        waitFor(() -> !e.evaluate_swipe.isRefreshing());
        List<String> reviews = rows(e.evaluate_lv);
        assertEquals(2, e.evaluate_lv.getAdapter().getCount());
        // The review just posted for member 1's sign-up sorts first, ahead of the one review seen
        // before the pull.
        assertEquals("13800138000", reviews.get(0));
        assertTrue(reviews.contains("客服培训很细致。"));
    }
}
