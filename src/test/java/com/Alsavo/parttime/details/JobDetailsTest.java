/*
 * Robolectric tests of the job details screen JobdetailsAty, opened by r_id, covering its fields,
 * the 收藏 and 关注 toggles, the contact dialog, the 报名 days dialog, refusals made on screen and by
 * the server, and sharing. The static helpers open, text, clickForTip, enroll, tick, confirm and
 * share drive the screens, and CompanyTest reuses open and text. The tests change state on the
 * backend: toggles and sign-ups show up in screens opened afterwards, so the order of steps inside
 * a test matters. serverSignUpRules calls the News client directly to reach rules that the screen
 * would stop first.
 */
package com.Alsavo.parttime.details;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.mine.PersonalAty;
import com.Alsavo.parttime.mydialog.JobTimeDialog;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.Code_Share;
import com.Alsavo.parttime.ui.R;
import com.Alsavo.parttime.ui.ShareAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobDetailsTest extends AppTestBase {

    /**
     * Builds the activity through setup with the r_id extra, then waits until the star-number text
     * is non-empty, which callers take as the sign that the details reply has been shown.
     */
    static JobdetailsAty open(String r_id) {
        Intent i = new Intent(app(), JobdetailsAty.class).putExtra("r_id", r_id);
        final JobdetailsAty a = Robolectric.buildActivity(JobdetailsAty.class, i).setup().get();
        waitFor(() -> a.jobdetails_tv_starnumber.getText().length() > 0);
        return a;
    }

    static String text(View v) {
        // The view must be a TextView; any other view makes the cast throw.
        return ((TextView) v).getText().toString();
    }

    /** Clicks, waits for the reply's tip and returns its text. */
    static String clickForTip(View v) {
        // Clearing earlier toasts means the wait below only passes on a toast raised after this
        // click. The result is the first text inside the toast's own view.
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    /** 报名 up to the days dialog; returns its list of days. */
    static ListView enroll(JobdetailsAty a) {
        a.findViewById(R.id.jobdetails_fbtn_apply).performClick();
        // The wait is for a JobTimeDialog specifically, so a refusal tip or another dialog does
        // not satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof JobTimeDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) d.findViewById(R.id.jobtime_lv);
        // The rows are laid out in a 600×600 box so that tick can reach them by child index; any
        // day lying below that height would have no child.
        lv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 600, 600);
        return lv;
    }

    /** Fields, labels, stars; 收藏 and 关注 toggle on the server; the contact only after signing up. */
    @Test
    public void detailsCollectFollowAndContact() {
        login("13800138000", "123456");
        JobdetailsAty a = open("1");
        assertEquals("职位详情", text(a.aty_title_tv_center));
        assertEquals("初中数学家教", text(a.jobdetails_tv_type_name));
        assertEquals("家教", text(a.jobdetails_tv_style));
        assertEquals("周结", text(a.jobdetails_tv_month));
        // The 周结 label's background is checked against the colour SetMyTextColors gives for the
        // job's type 家教, so the colour follows the type rather than the label's text.
        assertEquals(Color.parseColor(SetMyTextColors.SetColor("家教")), ((GradientDrawable) a.jobdetails_tv_month.getBackground()).getColor().getDefaultColor());
        assertTrue(text(a.jobdetails_tv_requirement).startsWith("性别要求：不限\n"));
        assertEquals("深圳鹏程教育科技有限公司", text(a.jobdetails_tv_company_name));
        assertEquals("5分", text(a.jobdetails_tv_starnumber)); // mean of 5 and 4, rounded
        assertEquals(5, a.jobdetails_laystar.getChildCount());
        assertEquals("未收藏", text(a.jobdetails_tv_collect));
        assertEquals("已关注", text(a.jobdetalis_tv_attention));

        assertEquals("收藏成功", clickForTip(a.jobdetails_tv_collect));
        assertEquals("已收藏", text(a.jobdetails_tv_collect));
        assertEquals("取消关注成功", clickForTip(a.jobdetalis_tv_attention));
        assertEquals("未关注", text(a.jobdetalis_tv_attention));
        // A fresh screen reads the toggled states back from the server, so this must come after
        // both clicks.
        JobdetailsAty again = open("1");
        assertEquals("已收藏", text(again.jobdetails_tv_collect));
        assertEquals("未关注", text(again.jobdetalis_tv_attention));

        // signed up for job 1: the dialog shows the contact and 确定 dials it
        a.findViewById(R.id.job_tv_phone).performClick();
        Mydialog d = (Mydialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("王老师", "13900000001")));
        d.findViewById(R.id.btn_ok).performClick();
        // The dialog's 确定 starts an ACTION_CALL intent whose data is the tel: URI of the number
        // shown.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        // not signed up for job 23: no number, a word that it shows after signing up, and 确定 dials nothing
        JobdetailsAty other = open("23");
        other.findViewById(R.id.job_tv_phone).performClick();
        d = (Mydialog) ShadowDialog.getLatestDialog();
        // This checks the dialog's whole text list in order, so any extra text in the dialog fails
        // it.
        assertEquals("[提示, 报名后才能查看商家的联系方式, 取消, 确定]", texts(d.getWindow().getDecorView()).toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** Ticks the rows of the days dialog at the given positions. */
    static void tick(ListView lv, int... rows) {
        // Row positions are child indexes, counted from the first row on screen, and clicking a
        // box a second time unticks it again.
        for (int r : rows) {
            lv.getChildAt(r).findViewById(R.id.item_job_dialog_cb).performClick();
        }
    }

    static View confirm() {
        // This returns the OK button of the latest dialog, which must be the days dialog still
        // showing.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_job_fbtn_ok);
    }

    /** 报名 lists the work days; the ticked ones are sent, and the job counts the sign-up. */
    @Test
    public void signUpSendsTickedDays() {
        login("13800138000", "123456");
        JobdetailsAty a = open("23");
        assertEquals("0", text(a.jobdetails_tv_real_count));
        ListView lv = enroll(a);
        assertEquals(3, lv.getChildCount());
        // The first ten characters of each row's first text are the part compared below with the
        // times the server stored.
        String first = texts(lv.getChildAt(0)).get(0).substring(0, 10), last = texts(lv.getChildAt(2)).get(0).substring(0, 10);
        // Ticking rows 0 and 2 leaves the middle day out, so the stored list must hold exactly two
        // times in this order.
        tick(lv, 0, 2);
        assertEquals("报名成功", clickForTip(confirm()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String mine = reply(l -> new com.Alsavo.parttime.http.PartTime().jobList("1", "1", l));
        // The sign-up is found by the job's title; the assertion message is the row text itself,
        // so a failure shows what was stored.
        String row = mine.substring(mine.indexOf("小学英语家教"));
        assertTrue(row, row.contains("[{\"time\":\"" + first + "\"},{\"time\":\"" + last + "\"}]"));
        JobdetailsAty again = open("23");
        // The sign-up count rises from 0 to 1, and a second 报名 is refused on screen.
        assertEquals("1", text(again.jobdetails_tv_real_count));
        assertEquals("您已报名！", clickForTip(again.findViewById(R.id.jobdetails_fbtn_apply)));
    }

    /** A ticked day's box, reused as the list scrolls for a day not ticked, shows that day unticked. */
    @Test
    public void reusedDayBoxShowsItsDay() {
        login("13800138000", "123456");
        ListView lv = enroll(open("23"));
        tick(lv, 0);
        // Row 0's ticked view is handed back as convertView for position 2. The box must come out
        // unticked, so the adapter has to set its state from the day at that position rather than
        // keep the recycled view's state.
        View reused = lv.getAdapter().getView(2, lv.getChildAt(0), lv);
        assertFalse(((CheckBox) reused.findViewById(R.id.item_job_dialog_cb)).isChecked());
    }

    /** Refusals on the screen, each with its tip and without asking for the days. */
    @Test
    public void signUpRefusals() {
        login("13800138000", "123456");
        assertEquals("您已报名！", clickForTip(open("1").findViewById(R.id.jobdetails_fbtn_apply)));
        assertEquals("您的性别不符合招聘要求", clickForTip(open("4").findViewById(R.id.jobdetails_fbtn_apply)));
        // After the gender refusal the latest dialog is not the days dialog, so no dialog was
        // opened for it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof JobTimeDialog);

        // Logging in as a different member partway through switches who the screens act for.
        login("13800138004", "123456"); // empty profile
        JobdetailsAty a = open("23");
        a.findViewById(R.id.jobdetails_fbtn_apply).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("个人资料还需完善哦~", "完善资料")));
        d.findViewById(R.id.btn_ok).performClick();
        next(a, PersonalAty.class);
    }

    /** A ticked day that is today is refused in the dialog; the next confirmation sends only the days ticked then. */
    @Test
    public void pastDayRefusedThenOnlyTickedDaysSent() {
        login("13800138000", "123456");
        JobdetailsAty a = open("15");
        ListView lv = enroll(a);
        // Row 1 is the day after row 0, whose day is today.
        String tomorrow = texts(lv.getChildAt(1)).get(0).substring(0, 10);
        tick(lv, 0);
        assertEquals("不能选择过去时间哦~", clickForTip(confirm()));
        // A refusal leaves the dialog open with its ticks in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clicking row 0 again unticks today, and row 1 is ticked, so only tomorrow is sent.
        tick(lv, 0, 1);
        assertEquals("报名成功", clickForTip(confirm()));
        String mine = reply(l -> new com.Alsavo.parttime.http.PartTime().jobList("1", "1", l));
        String row = mine.substring(mine.indexOf("校园代理"));
        assertTrue(row, row.contains("[{\"time\":\"" + tomorrow + "\"}]"));
    }

    /** The server's own refusals, whatever the screen believed; newsInfo reports each member's state. */
    @Test
    public void serverSignUpRules() {
        News news = new News();
        // Each call breaks a different rule, and each reply is exactly that rule's message.
        assertEquals("请先完善个人资料", reply(l -> news.signUp("5", "23", "[{\"job_time\":\"2301\"}]", l)));
        assertEquals("您的性别不符合招聘要求", reply(l -> news.signUp("2", "7", "[{\"job_time\":\"701\"}]", l)));
        assertEquals("您已报名！", reply(l -> news.signUp("1", "1", "[{\"job_time\":\"101\"}]", l)));
        assertEquals("所选日期不属于该兼职", reply(l -> news.signUp("1", "23", "[{\"job_time\":\"101\"}]", l)));
        assertEquals("不能选择过去时间哦~", reply(l -> news.signUp("1", "15", "[{\"job_time\":\"1501\"}]", l)));
        String m5 = reply(l -> news.newsInfo("23", "5", l));
        // The reply is the assertion message. Member 5 reads back an empty m_sex and a sign of
        // "0", and member 2 on job 1 reads an m_sex of "2" and a coll_c of "0".
        assertTrue(m5, m5.contains("\"memberInfo\":\"1\"") && m5.contains("\"m_sex\":\"\"") && m5.contains("\"sign\":\"0\""));
        String m2 = reply(l -> news.newsInfo("1", "2", l));
        assertTrue(m2, m2.contains("\"memberInfo\":\"0\"") && m2.contains("\"m_sex\":\"2\"") && m2.contains("\"coll_c\":\"0\""));
    }
    static String share(Code_Share c) {
        // The share button must start a chooser wrapping an ACTION_SEND intent, and the text
        // returned is that intent's EXTRA_TEXT.
        c.findViewById(R.id.code_share_btn_share).performClick();
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The job's share icon shares the app without a code; ShareAty passes the member's invitation code on. */
    @Test
    public void shareWithAndWithoutCode() {
        login("13800138000", "123456");
        JobdetailsAty a = open("1");
        a.aty_title_img_right.performClick();
        Code_Share c = next(a, Code_Share.class);
        // Opened from a job, the code line is hidden and the shared text carries no 邀请码.
        assertEquals(View.GONE, c.code_share_tv_code.getVisibility());
        assertFalse(share(c).contains("邀请码"));

        final ShareAty s = Robolectric.buildActivity(ShareAty.class).setup().get();
        // ShareAty shows the member's code once it is loaded, and Code_Share then shows that code
        // and puts it in the shared text.
        waitForText(s, "PT8K3Q");
        s.findViewById(R.id.share_tv_share).performClick();
        c = next(s, Code_Share.class);
        assertEquals("我的邀请码：PT8K3Q", text(c.code_share_tv_code));
        assertTrue(share(c).contains("PT8K3Q"));
    }
}
