package com.Alsavo.parttime.partfgt;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.CompanyAty;
import com.Alsavo.parttime.details.EvaluateAty;
import com.Alsavo.parttime.mine.CheckingAty;
import com.Alsavo.parttime.mine.ElAty;
import com.Alsavo.parttime.mine.MypartAty;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupsTest extends AppTestBase {

    /** 我的兼职 opened as MineFgt opens it, on the tab of this "index", once its list has come. */
    public static MypartAty mypart(String index) {
        login("13800138000", "123456");
        MypartAty a = Robolectric.buildActivity(MypartAty.class,
                new Intent(app(), MypartAty.class).putExtra("index", index)).setup().get();
        waitFor(() -> list(a) != null && list(a).getAdapter().getCount() > 2);
        return a;
    }

    /** The list of the tab shown. */
    public static ListView list(MypartAty a) {
        Fragment f = ((FragmentPagerAdapter) a.notice_viewpager.getAdapter()).getItem(a.notice_viewpager.getCurrentItem());
        return f.getView() == null ? null : ((PullToRefreshListView) f.getView().findViewById(R.id.mypart_pulllv)).getRefreshableView();
    }

    /** The texts of each row, as the user scrolls through the list. */
    public static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int p = 1; p < lv.getCount() - 1; p++) {
            out.add(String.join(" ", texts(row(lv, p))));
        }
        return out;
    }

    /** Scrolls the list to row p (0 is the pull header) and returns its view. */
    public static View row(ListView lv, int p) {
        lv.setSelection(p);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    /** Clicks the tab with this title and returns its list once loaded. */
    public static ListView tab(MypartAty a, String title) {
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.pagerSlidingTabStrip).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        waitFor(() -> list(a) != null && list(a).getAdapter() != null);
        return list(a);
    }

    /** Each row's settlement label and job name. */
    public static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (String r : rows(lv)) {
            out.add(r.split(" ")[0] + " " + r.split(" ")[1]);
        }
        return out;
    }

    public static String clickForTip(View button) {
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return String.join("", texts(ShadowToast.getLatestToast().getView()));
    }

    /** The 全部 tab lists every active sign-up with the buttons of its status; each button acts. */
    @Test
    public void allTabRowsAndActions() {
        MypartAty a = mypart("all");
        assertEquals(0, a.notice_viewpager.getCurrentItem());
        ListView lv = list(a);
        List<String> rows = rows(lv);
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("月结 电商客服（线上） 待评价 .* 评价"));
        assertTrue(rows.get(1), rows.get(1).matches("日结 商圈问卷调研 待结算 [^a-z]*\\d"));
        assertTrue(rows.get(2), rows.get(2).matches("日结 超市饮料促销员 待上岗 [^a-z]*\\d"));
        assertTrue(rows.get(3), rows.get(3).matches("日结 地推扫码推广 待录取 .* 拒绝邀约 确认邀约"));
        assertTrue(rows.get(4), rows.get(4).matches("周结 初中数学家教 待录取 .* 取消报名 提醒商家"));

        assertEquals("已提醒商家", clickForTip(row(lv, 5).findViewById(R.id.item_part_btn_right)));
        assertEquals("已拒绝邀约", clickForTip(row(lv, 4).findViewById(R.id.item_part_btn_left)));
        assertEquals(4, rows(lv).size());
        assertEquals("取消成功", clickForTip(row(lv, 4).findViewById(R.id.item_part_btn_left)));
        assertEquals(3, rows(lv).size());
        row(lv, 1).findViewById(R.id.item_part_btn_right).performClick();
        assertEquals("5", next(a, ElAty.class).getIntent().getStringExtra("sign_id"));
        assertEquals(0, rows(tab(a, "待录取")).size()); // both left the server's lists too
    }

    /** 确认邀约 asks first, then offers to add that row's company (13900000001, not the first row's) as a friend; the list shows it confirmed. */
    @Test
    public void confirmInvitationOffersCompanyAsFriend() {
        MypartAty a = mypart("all");
        ListView lv = list(a);
        row(lv, 4).findViewById(R.id.item_part_btn_right).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你要确定邀约吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("邀约成功，加个好友呗！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckingAty.class.getName(), add.getComponent().getClassName());
        assertEquals("13900000001", add.getStringExtra("m_account"));
        waitFor(() -> rows(lv).get(3).startsWith("日结 地推扫码推广 待上岗")); // the list is reloaded
        CheckingAty c = Robolectric.buildActivity(CheckingAty.class, add).setup().get();
        c.findViewById(R.id.checking_ftb).performClick();
        waitFor(c::isFinishing); // the company has a chat account too: the request is sent
        assertEquals("[日结 超市饮料促销员, 日结 地推扫码推广]", names(tab(a, "待上岗")).toString());
    }

    /** UnconfirmFgt: 确认邀约 there confirms (not reminds) and the row moves to 待上岗; each tab lists its statuses. */
    @Test
    public void unconfirmTabConfirmsAndTabsByStatus() {
        MypartAty a = mypart("unconfirm");
        assertEquals(1, a.notice_viewpager.getCurrentItem());
        ListView lv = list(a);
        List<String> rows = rows(lv);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("日结 地推扫码推广 待录取 .* 拒绝邀约 确认邀约"));
        assertTrue(rows.get(1), rows.get(1).matches("周结 初中数学家教 待录取 .* 取消报名 提醒商家"));
        assertEquals("已确认邀约", clickForTip(row(lv, 1).findViewById(R.id.item_part_btn_right)));
        assertEquals("[周结 初中数学家教]", names(lv).toString());
        assertEquals("已提醒商家", clickForTip(row(lv, 1).findViewById(R.id.item_part_btn_right)));

        assertEquals("[日结 超市饮料促销员, 日结 地推扫码推广]", names(tab(a, "待上岗")).toString());
        assertEquals("[日结 商圈问卷调研]", names(tab(a, "待结算")).toString());
        assertEquals("[月结 电商客服（线上）]", names(tab(a, "待评价")).toString());
    }

    /** 待评价 → 评价 → two ratings and a text; the sign-up leaves 待评价, the company's reviews and stars follow. */
    @Test
    public void evaluateFinishedJob() {
        MypartAty a = mypart("toevaluate");
        assertEquals(4, a.notice_viewpager.getCurrentItem());
        ListView lv = list(a);
        assertTrue(rows(lv).get(0).endsWith(" 评价"));
        row(lv, 1).findViewById(R.id.item_part_btn_right).performClick();
        Intent sent = shadowOf(a).peekNextStartedActivity();
        ElAty el = next(a, ElAty.class);
        el.aty_evaluate_rb_manner.setRating(1);
        el.aty_evaluate_rb_quality.setRating(2);
        el.aty_evaluate_et_evaluate.setText("客服培训很细致");
        assertEquals("评价成功", clickForTip(el.findViewById(R.id.aty_evaluate_affirim)));
        assertTrue(el.isFinishing());
        shadowOf(a).receiveResult(sent, shadowOf(el).getResultCode(), shadowOf(el).getResultIntent());
        waitFor(() -> rows(list(a)).isEmpty());

        EvaluateAty reviews = Robolectric.buildActivity(EvaluateAty.class,
                new Intent(app(), EvaluateAty.class).putExtra("company_id", "3")).setup().get();
        waitForText(reviews, "客服培训很细致");
        CompanyAty company = Robolectric.buildActivity(CompanyAty.class,
                new Intent(app(), CompanyAty.class).putExtra("company_id", "3")).setup().get();
        waitForText(company, "深圳市优选市场调研有限公司");
        assertEquals("3", company.commpany_tv_star_number.getText().toString()); // (4 + 2) / 2
    }

    /** The server allows each action only from its statuses (1 applied, 2 invited, 3, 7, 8); a void or reviewed sign-up leaves the lists. */
    @Test
    public void lifeCycleRules() {
        PartTime t = new PartTime();
        assertEquals("当前状态不能确认邀约", reply(l -> t.makeSure("1", l)));
        assertEquals("当前状态无需提醒", reply(l -> t.remind("3", l)));
        assertEquals("当前状态不能取消", reply(l -> t.cancel("3", "1", l))); // a place is not withdrawn as an application
        assertEquals("当前状态不能取消", reply(l -> t.cancel("4", "2", l)));
        assertEquals("当前状态不能评价", reply(l -> t.addComment("4", "1", "5.0", "5.0", "好", l))); // 待结算
        assertEquals("当前状态不能评价", reply(l -> t.addComment("5", "2", "5.0", "5.0", "好", l))); // not member 2's
        assertEquals("请评分", reply(l -> t.addComment("5", "1", "0.0", "0.0", "好", l)));
        assertEquals("请填写评价内容", reply(l -> t.addComment("5", "1", "3.0", "4.0", "", l)));

        assertEquals("ok", reply(l -> t.cancel("2", "2", l)));
        assertEquals("当前状态不能确认邀约", reply(l -> t.makeSure("2", l)));
        assertEquals("ok", reply(l -> t.addComment("5", "1", "3.0", "4.0", "好", l)));
        assertEquals("当前状态不能评价", reply(l -> t.addComment("5", "1", "3.0", "4.0", "好", l)));
        assertEquals("ok[]", reply(l -> t.jobList("1", "4", l)));
        String all = reply(l -> t.jobList("1", "0", l));
        assertEquals(all, 3, all.split("sign_id").length - 1); // 4 (待结算), 3 (待上岗), 1 (待录取)
        assertFalse(all, all.matches("(?s).*\"sign_id\":\"[25]\".*"));
    }
}
