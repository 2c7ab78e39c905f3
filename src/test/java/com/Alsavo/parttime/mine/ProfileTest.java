/*
 * Tests editing of the member profile and real-name certification. Helpers stand in for parts
 * Robolectric does not run: pickPhoto answers the image popup and its gallery request with a
 * generated PNG, forResult builds the screen a caller started for a result, result hands the
 * finished child's answer back, and popup waits for a wheel picker. Each test fills PersonalAty,
 * JobobjectAty, IntroAty or CertificationAty this way, then opens fresh screens to check what the
 * server stored. makeAuth is also called directly on MemberCenter to check the server's refusals.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.PersondetailsAty;
import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;
import com.milatec.frame.ui.PopupSelectImage;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.Alsavo.parttime.mine.MineTest.click;
import static com.Alsavo.parttime.mine.MineTest.clickText;
import static com.Alsavo.parttime.mine.MineTest.mine;
import static com.Alsavo.parttime.mine.MineTest.screen;
import static com.Alsavo.parttime.mine.MineTest.type;
import static com.Alsavo.parttime.mine.MineTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Each call writes a new temp file holding a small but valid PNG, so uploads get a real image
     * file.
     */
    static File photo() throws IOException {
        File f = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Answers the PopupSelectImage that `from` opened: its gallery entry, with a photo as the system picker gives it. */
    static void pickPhoto(Activity from) throws IOException {
        // The popup is built with the very intent from started, so the extras from passed reach
        // it.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        PopupSelectImage pop = Robolectric.buildActivity(PopupSelectImage.class, started).setup().get();
        clickText(pop, "从相册选择");
        Intent gallery = shadowOf(pop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request the way a picker would: RESULT_OK with the file's URI as
        // data.
        shadowOf(pop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The popup's own result goes back to from under the original request intent, which
        // Robolectric uses to find the request code.
        shadowOf(from).receiveResult(started, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
    }

    /** Hands the result of the screen `from` opened back to it. */
    static void result(Activity from, Activity child) {
        // A result counts only after the child has finished.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        // Fails at once if from started a different screen than expected.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Like clickText, but searches only inside the given layout, because the same tag text can
     * appear in both lists on JobobjectAty.
     */
    static void clickTag(Activity a, int layout, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.findViewById(layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Waits for a new popup with wheels and for its follow-up request; returns its content. */
    static View popup(PopupWindow before) {
        // The latest popup must differ from before (null accepts the first one), and the latest
        // dialog must be closed, which the test takes to mean the follow-up request is done.
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before && !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** An empty profile filled in on PersonalAty with all its pickers; 我的 and the profiles show the change. */
    @Test
    public void profileIsFilledAndSaved() throws IOException {
        ActivityController<MainAty> main = mine("13800138004");
        click(main.get(), R.id.mine_tv_compile);
        PersonalAty p = next(main.get(), PersonalAty.class);
        // A checked id other than -1 shows that the profile reply has reached the form.
        waitFor(() -> p.personal_rg.getCheckedRadioButtonId() != -1);
        type(p, R.id.personal_edit_nickname, "小刘");
        type(p, R.id.personal_edit_username, "刘洋");
        type(p, R.id.personal_edit_stature, "170");
        click(p, R.id.personal_rb_man);

        click(p, R.id.personal_lay_heard);
        pickPhoto(p);
        waitForTip("头像上传成功");

        click(p, R.id.personal_lay_birthday);
        // DatePickerDialog months start at zero, so (2000, 0, 1) yields 2000-01-01.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2000, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> p.personal_tv_birthday.getText().toString().equals("2000-01-01"));

        click(p, R.id.personal_lay_myschool);
        // With the server's data, wheel index 2 is expected to give 广东省-中山大学.
        View school = popup(null);
        ((WheelView) school.findViewById(R.id.city)).setCurrentItem(2);
        school.findViewById(R.id.button_ok).performClick();
        assertEquals("广东省-中山大学", p.personal_tv_myschool.getText().toString());

        click(p, R.id.personal_lay_mycity);
        // Passing the school popup makes the wait skip it and return the region popup.
        View region = popup(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ((WheelView) region.findViewById(R.id.ccity)).setCurrentItem(1);
        region.findViewById(R.id.button_ok).performClick();
        assertEquals("广东省-深圳市-福田区", p.personal_tv_mycity.getText().toString());

        click(p, R.id.personal_lay_jobobject);
        JobobjectAty jobs = forResult(p, JobobjectAty.class);
        waitForText(jobs, "家教");
        // Adding moves a tag into jobobject_linelay_remove, and clicking it there takes it out, so
        // adding 家教 and 促销 and removing 促销 leaves only 家教.
        clickTag(jobs, R.id.jobobject_linelay_add, "家教");
        clickTag(jobs, R.id.jobobject_linelay_add, "促销");
        clickTag(jobs, R.id.jobobject_linelay_remove, "促销");
        assertEquals(Arrays.asList("家教"), texts(jobs.jobobject_linelay_remove));
        click(jobs, R.id.jobobject_tv_right);
        result(p, jobs);
        assertEquals(Arrays.asList("家教"), texts(p.personal_linebreaklayout));

        click(p, R.id.personal_lay_intro);
        IntroAty intro = forResult(p, IntroAty.class);
        type(intro, R.id.intro_et_intro, "会弹钢琴");
        click(intro, R.id.intro_btn_save);
        result(p, intro);

        click(p, R.id.personal_tv_right);
        waitForTip("资料保存成功");
        assertTrue(p.isFinishing());
        // Pausing and resuming make MainAty reload 我的, so the new name shows.
        main.pause().resume();
        waitForText(main.get(), "刘洋");

        // The server keeps the ids and answers the names, and the age from the birthday
        PersonalAty again = Robolectric.buildActivity(PersonalAty.class).setup().get();
        waitForText(again, "会弹钢琴");
        assertTrue(screen(again).containsAll(Arrays.asList("小刘", "刘洋", "170", "2000-01-01", "中山大学", "广东省-深圳市-福田区", "家教")));
        assertTrue(again.personal_rg.getCheckedRadioButtonId() == R.id.personal_rb_man);
        // m_head_id 5 is the id this test expects for the member it just edited.
        PersondetailsAty other = Robolectric.buildActivity(PersondetailsAty.class,
                new Intent(app(), PersondetailsAty.class).putExtra("m_head_id", "5")).setup().get();
        waitForText(other, "中山大学");
        // Age is the current year minus 2000; with a January 1 birthday this equals the full years
        // on any day.
        assertTrue(screen(other).contains((Calendar.getInstance().get(Calendar.YEAR) - 2000) + "岁"));
    }

    /** 保存 refuses a missing name, birthday, school or objective, each with its tip, and sends nothing. */
    @Test
    public void saveRefusesMissingFields() {
        login("13800138004", "123456");
        PersonalAty p = Robolectric.buildActivity(PersonalAty.class).setup().get();
        waitFor(() -> p.personal_rg.getCheckedRadioButtonId() != -1);
        // After tip i, field i gets any text, so the next save reaches the next check; the fourth
        // check, the objective, has no field here, so the loop ends on its tip.
        String[] tips = {"请填写姓名！", "请填写出生年月！", "请填写所在学校！", "请选择求职意向！"};
        int[] fields = {R.id.personal_edit_username, R.id.personal_tv_birthday, R.id.personal_tv_myschool};
        for (int i = 0; i < tips.length; i++) {
            click(p, R.id.personal_tv_right);
            waitForTip(tips[i]);
            if (i < fields.length) {
                type(p, fields[i], "x");
            }
        }
        // No save went through, so the screen stays open.
        assertFalse(p.isFinishing());
    }

    /** In the school picker a province without schools (四川省): 确定 closes it and keeps the school. */
    @Test
    public void provinceWithoutSchools() {
        login("13800138000", "123456");
        PersonalAty p = Robolectric.buildActivity(PersonalAty.class).setup().get();
        waitForText(p, "家教");
        String before = p.personal_tv_myschool.getText().toString();
        click(p, R.id.personal_lay_myschool);
        View school = popup(null);
        WheelView country = (WheelView) school.findViewById(R.id.country);
        // A DOWN at y 0, then MOVE and UP at y -10000, all at one time, drags the province wheel
        // far from its start; the test expects it to come to rest on a province without schools.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            country.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : -10000, 0));
        }
        // The closed dialog marks the end of the request for that province's schools.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        school.findViewById(R.id.button_ok).performClick();
        assertEquals(before, p.personal_tv_myschool.getText().toString());
    }

    /** A certified member keeps the certified objective; others remove theirs freely. */
    @Test
    public void certifiedObjectiveStays() {
        login("13800138000", "123456");
        PersonalAty p = Robolectric.buildActivity(PersonalAty.class).setup().get();
        waitForText(p, "家教");
        click(p, R.id.personal_lay_jobobject);
        JobobjectAty jobs = forResult(p, JobobjectAty.class);
        waitForText(jobs, "演员");
        // 家教 is certified for this member, so removing it is refused with a tip and the tag stays.
        clickTag(jobs, R.id.jobobject_linelay_remove, "家教");
        waitForTip("已认证，不可移除！");
        clickTag(jobs, R.id.jobobject_linelay_remove, "促销");
        assertEquals(Arrays.asList("家教", "调研"), texts(jobs.jobobject_linelay_remove));

        login("13800138001", "123456");
        PersonalAty p2 = Robolectric.buildActivity(PersonalAty.class).setup().get();
        waitForText(p2, "礼仪模特");
        click(p2, R.id.personal_lay_jobobject);
        JobobjectAty jobs2 = forResult(p2, JobobjectAty.class);
        waitForText(jobs2, "演员");
        // This member is not certified, so any tag can be removed, leaving only 促销.
        clickTag(jobs2, R.id.jobobject_linelay_remove, "礼仪模特");
        assertEquals(Arrays.asList("促销"), texts(jobs2.jobobject_linelay_remove));
    }

    /** An uncertified member sends name, ID number and three photos; the status then reads 认证中, locked. */
    @Test
    public void certificationIsSent() throws IOException {
        MainAty main = mine("13800138001").get();
        click(main, R.id.mine_tv_shimingrenzheng);
        CertificationAty c = next(main, CertificationAty.class);
        waitForText(c, "未认证");
        type(c, R.id.certification_edit_username, "陈芳");
        type(c, R.id.certification_edit_identitycode, "44030520020901002X");
        // Front, back and hand-held photos each go through their own image popup round.
        for (int id : new int[] {R.id.certification_img_zheng, R.id.certification_img_fan, R.id.certification_img_hand}) {
            click(c, id);
            pickPhoto(c);
        }
        click(c, R.id.certification_fbtn_up);
        waitForTip("提交审核成功");
        assertTrue(c.isFinishing());

        CertificationAty again = Robolectric.buildActivity(CertificationAty.class).setup().get();
        waitForText(again, "认证中");
        assertEquals("44030520020901002X", again.certification_edit_identitycode.getText().toString());
        // Once the request is pending, the submit button and the name field are disabled.
        assertFalse(again.certification_fbtn_up.isEnabled());
        assertFalse(again.certification_edit_username.isEnabled());
    }

    /** A certified member's form shows its status and stays locked; the server refuses makeAuth while pending or done. */
    @Test
    public void certificationRefusedWhenPendingOrDone() throws IOException {
        login("13800138000", "123456");
        CertificationAty done = Robolectric.buildActivity(CertificationAty.class).setup().get();
        waitForText(done, "认证成功");
        assertFalse(done.certification_fbtn_up.isEnabled());
        List<File> photos = Arrays.asList(photo(), photo(), photo());
        // Members "3" and "1" are paired with the tips for a pending request and for a completed
        // certification.
        String[] members = {"3", "1"};
        String[] tips = {"认证审核中，请勿重复提交", "您已通过实名认证"};
        for (int i = 0; i < members.length; i++) {
            final String member = members[i];
            // reply returns the message that listener l receives from the call, bypassing the
            // screen's own lock.
            assertEquals(tips[i], reply(l -> new MemberCenter().makeAuth(member, "王伟", "440106200111230033", photos, l)));
        }
    }
}
