/*
 * Tests the 设置 screen: changing the login password in AlterloginAty, the server's refusals there,
 * sending feedback in OpinionAty, and the HTML that AboutmeAty shows. editPass fills the three
 * password fields and submits them, so each call is one attempt against the server.
 */
package com.Alsavo.parttime.mine;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.Alsavo.parttime.mine.MineTest.click;
import static com.Alsavo.parttime.mine.MineTest.mine;
import static com.Alsavo.parttime.mine.MineTest.type;
import static com.Alsavo.parttime.mine.MineTest.waitForTip;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    static void editPass(AlterloginAty a, String old, String one, String two) {
        type(a, R.id.alter_clearrdit_oldpass, old);
        type(a, R.id.alter_clearrdit_newonepass, one);
        type(a, R.id.alter_clearrdit_newtwopass, two);
        click(a, R.id.alter_fbtn_ok);
    }

    /** 设置 → 修改登录密码; the new password then logs in. */
    @Test
    public void loginPasswordIsChanged() {
        MainAty main = mine("13800138000").get();
        click(main, R.id.mine_tv_set);
        SetAty set = next(main, SetAty.class);
        click(set, R.id.set_tv_alter_loginpass);
        AlterloginAty alter = next(set, AlterloginAty.class);
        editPass(alter, "123456", "abc12345", "abc12345");
        waitForTip("密码修改成功");
        assertTrue(alter.isFinishing());
        // Login works only if the server stored the new password.
        login("13800138000", "abc12345");
    }

    /** Server rule: editPass refuses a wrong old password and two new ones that differ; the screen stays. */
    @Test
    public void loginPasswordRefusals() {
        login("13800138000", "123456");
        AlterloginAty alter = Robolectric.buildActivity(AlterloginAty.class).setup().get();
        // A wrong old password is tried first, then the right old one with two new ones that
        // differ.
        editPass(alter, "654321", "abc12345", "abc12345");
        waitForTip("原密码错误");
        editPass(alter, "123456", "abc12345", "abc12346");
        waitForTip("两次输入的密码不一致");
        assertFalse(alter.isFinishing());
    }

    /** Feedback is sent (an empty one is refused); about us shows the backend's HTML. */
    @Test
    public void feedbackAndAboutUs() {
        login("13800138000", "123456");
        SetAty set = Robolectric.buildActivity(SetAty.class).setup().get();
        click(set, R.id.set_tv_opinion);
        OpinionAty opinion = next(set, OpinionAty.class);
        // Submitting before any text is typed must be refused.
        click(opinion, R.id.opinion_fbtn_put);
        waitForTip("请填写反馈内容");
        type(opinion, R.id.opinion_edit, "希望多一些周末的兼职");
        click(opinion, R.id.opinion_fbtn_put);
        waitForTip("感谢您的反馈");

        click(set, R.id.set_tv_aboutme);
        AboutmeAty about = next(set, AboutmeAty.class);
        // The page arrives asynchronously, so the test waits until loadDataWithBaseURL has been
        // called before reading its HTML.
        waitFor(() -> shadowOf(about.aboutme_web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(about.aboutme_web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
    }
}
