/*
 * Tests registration, login, password reset and logout, including each flow's refusals. SMS codes
 * are read from the test server through server.lastCode(phone). The helpers above the tests work
 * together: tip reads the latest toast, waitForTip waits for an exact text, fill and type set
 * fields, askCode gets a code, and tryLogin submits from a new LoginAty. A refusal test checks
 * that the screen stays as it was: not finishing, its dialog closed and its fields kept. For
 * refusals made on the screen, the test also checks that no dialog was ever shown.
 */
package com.Alsavo.parttime.login;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.homepager.HomeFgt;
import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.liu.frame.tipstoast.TipsToast;
import com.milatec.frame.config.WeApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, reset the password, log out; the frame's refusals and error paths. */
public class AccountTest extends AppTestBase {
    /**
     * MAIN is a registered member whose password is 123456. NEW starts unregistered. OTHER exists
     * to get a code for a different phone.
     */
    static final String MAIN = "13800138000", NEW = "13900139000", OTHER = "13700137000";

    /** The text of the latest tip (TipsToast) or plain toast. */
    static String tip() {
        // Before any toast, ShadowToast returns null, and tip then gives "" so that waitFor
        // conditions can compare it safely.
        Toast t = ShadowToast.getLatestToast();
        // A TipsToast draws its text in its own view, so those texts are joined with no separator.
        // For a plain toast, ShadowToast's text is used.
        return t == null ? "" : t instanceof TipsToast ? String.join("", texts(t.getView())) : ShadowToast.getTextOfLatestToast();
    }

    static void waitForTip(String text) {
        // The match must be exact, so "注册失败！" needs its full-width mark.
        waitFor(() -> tip().equals(text));
    }

    static void type(TextView v, String s) {
        // setText sends no key events, so text watchers see the change but key listeners do not.
        v.setText(s);
    }

    /**
     * All four fields are set on each call. That lets one screen be refilled case by case with
     * only the field under test at fault.
     */
    static void fill(RegisterAty reg, String phone, String code, String pass, String again) {
        type(reg.register_clearedit_phone, phone);
        type(reg.register_clear_code, code);
        type(reg.register_clearedit_onepass, pass);
        type(reg.register_clearedit_twopass, again);
    }

    static void askCode(RegisterAty reg, String phone) {
        type(reg.register_clearedit_phone, phone);
        reg.register_btn_postcode.performClick();
        // A disabled button that counts down from "重新获取(" marks the code request as accepted.
        waitFor(() -> !reg.register_btn_postcode.isEnabled());
        assertTrue(reg.register_btn_postcode.getText().toString().startsWith("重新获取("));
    }

    static LoginAty tryLogin(String phone, String pass) {
        // A new LoginAty is built for each attempt, so nothing from an earlier attempt's screen
        // carries over.
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type((TextView) login.findViewById(R.id.login_et_phone), phone);
        type((TextView) login.findViewById(R.id.login_et_password), pass);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /** From 登录 to 注册, read the agreement, get a code, register; the chat account is made and the member can log in. */
    @Test
    public void registerWithSmsCode() {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        login.findViewById(R.id.login_tv_register).performClick();
        RegisterAty reg = next(login, RegisterAty.class);
        reg.register_tv_agreement.performClick();
        AgreementAty agreement = next(reg, AgreementAty.class);
        // The agreement arrives through loadDataWithBaseURL. Waiting for the shadow's last call
        // keeps the check from running before the load.
        waitFor(() -> shadowOf(agreement.agreement_web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(agreement.agreement_web).getLastLoadDataWithBaseURL().data.contains("兼职用户协议"));

        askCode(reg, NEW);
        // The code used is the one the server last sent to NEW.
        fill(reg, NEW, server.lastCode(NEW), "abc123", "abc123");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        // A successful registration finishes the screen.
        waitFor(reg::isFinishing);
        assertEquals("注册成功！", tip());
        // Registering stores the phone as the chat user name.
        assertEquals(NEW, DemoApplication.getInstance().getUserName());
        login(NEW, "abc123");
        // After login, the member's account and the chat's current user are both NEW.
        assertEquals(NEW, WeApplication.getInstance().getUserInfo().get("m_account"));
        assertEquals(NEW, EMChatManager.getInstance().getCurrentUser());
    }

    /** Registration refusals: on the screen before any request, then the server's, each leaving the screen as it was. */
    @Test
    public void registerRefusals() {
        RegisterAty reg = Robolectric.buildActivity(RegisterAty.class).setup().get();
        // This number has 11 digits and is still refused, so the check is on its format and not
        // only its length.
        type(reg.register_clearedit_phone, "12345678901");
        reg.register_btn_postcode.performClick();
        assertEquals("手机格式错误", tip());
        fill(reg, NEW, "", "abc123", "abc123");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        assertEquals("信息填写不完整！", tip());
        fill(reg, NEW, "123456", "abc123", "abc124");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        assertEquals("两次输入的密码不一致！", tip());
        // Consent is unchecked last, with every other field valid, so the agreement is the only
        // thing at fault.
        reg.register_cb_consent.setChecked(false);
        fill(reg, NEW, "123456", "abc123", "abc123");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        assertEquals("您尚未同意用户协议", tip());
        // No dialog was ever shown, which is what "no request was sent" rests on here.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
        reg.register_cb_consent.setChecked(true);

        askCode(reg, OTHER);
        // NEW is sent with the code that went to OTHER, so the server must refuse it.
        fill(reg, NEW, server.lastCode(OTHER), "abc123", "abc123");  // another phone's code
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        waitForTip("验证码错误");
        assertFalse(reg.isFinishing());
        // After the refusal, the request's dialog has closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NEW, reg.register_clearedit_phone.getText().toString());
        // MAIN is already registered. The server reports that instead of the wrong code, which
        // shows this check comes first.
        fill(reg, MAIN, server.lastCode(OTHER), "abc123", "abc123");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        waitForTip("该手机号已注册");
        // Calling MemberLogin.reg directly skips the screen's own password check, so this tests
        // the server's refusal.
        new MemberLogin().reg(OTHER, server.lastCode(OTHER), "abc123", "abc321", "", reg);
        waitForTip("两次输入的密码不一致");
        assertFalse(reg.isFinishing());
    }

    /** When the chat account cannot be made, the member is removed again and the screen says 注册失败. */
    @Test
    public void registerRollsBackWhenChatAccountFails() throws Exception {
        // NEW's chat account is made beforehand, so the chat account step of registration fails.
        EMChatManager.getInstance().createAccountOnServer(NEW, "taken");
        RegisterAty reg = Robolectric.buildActivity(RegisterAty.class).setup().get();
        askCode(reg, NEW);
        fill(reg, NEW, server.lastCode(NEW), "abc123", "abc123");
        reg.findViewById(R.id.retrieve_fbtn_ok).performClick();
        waitForTip("注册失败！");
        assertFalse(reg.isFinishing());
        tryLogin(NEW, "abc123");
        // The member was removed again, so logging in as NEW reports the phone as unregistered.
        waitForTip("该手机号未注册");
    }

    /** 我的 asks for a login; it keeps the member, logs the chat in, and survives a restart; links to 注册 and 忘记密码. */
    @Test
    public void loginFromMineTab() {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        LoginAty login = next(main, LoginAty.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
        login.findViewById(R.id.login_tv_register).performClick();
        next(login, RegisterAty.class);
        // Login is still the current screen after RegisterAty opened, so the forget link is
        // clicked on it.
        login.findViewById(R.id.login_tv_forget).performClick();
        assertEquals("忘记密码", next(login, ForgetAty.class).aty_title_tv_center.getText().toString());

        type((TextView) login.findViewById(R.id.login_et_phone), MAIN);
        type((TextView) login.findViewById(R.id.login_et_password), "123456");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", tip());
        assertTrue(Config.isLogin());
        // MAIN's member id, "1", is kept in the user info after login.
        assertEquals("1", WeApplication.getInstance().getUserInfo().get("m_id"));
        assertEquals(MAIN, EMChatManager.getInstance().getCurrentUser());

        // The new instance shares the app's base context, so it reads what the first one stored.
        // attachBaseContext is protected, so it is called from the anonymous subclass's
        // initializer.
        WeApplication restarted = new WeApplication() {{
            attachBaseContext(((ContextWrapper) app()).getBaseContext());
        }};
        assertTrue(restarted.isLogin());
        assertEquals(MAIN, restarted.getUserInfo().get("m_account"));
        main.findViewById(R.id.main_tab_mine).performClick();
        waitForText(main, MAIN);
    }

    /** Login refusals: not a mobile number (no request), a network failure, wrong password, unknown phone; the screen stays as it was. */
    @Test
    public void loginRefusals() throws Exception {
        // A ten-digit number is refused before any request.
        LoginAty login = tryLogin("1380013800", "123456");
        assertEquals("请输入正确的手机号", tip());
        assertNull("no request was sent", ShadowDialog.getLatestDialog());

        // Requests go out through the http.proxyPort property. A closed port makes the connection
        // fail.
        System.setProperty("http.proxyPort", closedPort());
        login = tryLogin(MAIN, "123456");
        waitForTip("网络连接失败");
        assertFalse(login.isFinishing());
        // The property must be restored to the server's port, or every later request in this test
        // fails as well.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        login = tryLogin(MAIN, "654321");
        waitForTip("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MAIN, ((TextView) login.findViewById(R.id.login_et_phone)).getText().toString());
        // After a wrong password, both fields keep what was typed.
        assertEquals("654321", ((TextView) login.findViewById(R.id.login_et_password)).getText().toString());
        tryLogin(NEW, "123456");
        waitForTip("该手机号未注册");
        // Failed logins leave neither an app login nor a chat user.
        assertFalse(Config.isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    /** A code and a new password; the new password logs in, the old one no longer does. */
    @Test
    public void resetForgottenPassword() {
        ForgetAty forget = Robolectric.buildActivity(ForgetAty.class).setup().get();
        type(forget.retrieve_clear_phone, MAIN);
        forget.retrieve_btn_postcode.performClick();
        waitFor(() -> !forget.retrieve_btn_postcode.isEnabled());
        // The code typed is the one the server sent to MAIN.
        type(forget.retrieve_clear_code, server.lastCode(MAIN));
        type(forget.retrieve_clearedit_newpass, "654321");
        type(forget.retrieve_clearedit_newtwopass, "654321");
        forget.retrieve_fbtn_ok.performClick();
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", tip());
        // The old password is now refused.
        tryLogin(MAIN, "123456");
        waitForTip("密码错误");
        login(MAIN, "654321");
        assertTrue(Config.isLogin());
    }

    /** Password reset refusals: not a mobile number, unequal passwords (no request), another phone's code; the password stays. */
    @Test
    public void resetRefusals() {
        ForgetAty forget = Robolectric.buildActivity(ForgetAty.class).setup().get();
        type(forget.retrieve_clear_phone, "1234");
        forget.retrieve_btn_postcode.performClick();
        assertEquals("手机格式错误", tip());
        // The phone "1234" is invalid and no code was asked for, yet the unequal passwords are
        // what gets reported, with no request sent.
        type(forget.retrieve_clearedit_newpass, "654321");
        type(forget.retrieve_clearedit_newtwopass, "654322");
        forget.retrieve_fbtn_ok.performClick();
        assertEquals("两次输入的密码不一致！", tip());
        assertNull("no request was sent", ShadowDialog.getLatestDialog());

        // A code is sent to OTHER, then the phone is changed to MAIN and that code is used.
        type(forget.retrieve_clear_phone, OTHER);
        forget.retrieve_btn_postcode.performClick();
        waitFor(() -> !forget.retrieve_btn_postcode.isEnabled());
        type(forget.retrieve_clear_phone, MAIN);
        type(forget.retrieve_clear_code, server.lastCode(OTHER));
        // The first password field still holds 654321, so setting the second makes the two equal.
        // Only the code is then wrong.
        type(forget.retrieve_clearedit_newtwopass, "654321");
        forget.retrieve_fbtn_ok.performClick();
        waitForTip("验证码错误");
        assertFalse(forget.isFinishing());
        // Logging in with the old password shows the password did not change.
        login(MAIN, "123456");
    }

    /** 我的 → 退出 → confirm: logged out of the app and the chat, back on 首页, and 我的 asks for a login again, then shows the next member. */
    @Test
    public void logoutFromMine() {
        login(MAIN, "123456");
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitForText(main, MAIN);
        main.findViewById(R.id.mine_tv_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要退出账号？"));
        // Cancelling closes the dialog and keeps the member logged in.
        dialog.findViewById(R.id.btn_quxiao).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Config.isLogin());

        main.findViewById(R.id.mine_tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the work that logout posted before the checks below read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Config.isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(shownTab(main) instanceof HomeFgt);
        main.findViewById(R.id.main_tab_mine).performClick();
        next(main, LoginAty.class);
        // the next member's 我的 is their own, not the one made for the member who left
        login("13800138001", "123456");
        main.findViewById(R.id.main_tab_mine).performClick();
        waitForText(main, "13800138001");
    }
}
