/*
 * Tests the 我的 tab and its entries, and holds helpers that other test classes import. screen,
 * type, click, clickText and waitForTip act on a built Activity, and mine() logs a member in and
 * opens the tab. Each test builds activities with Robolectric, clicks, and then checks which
 * Activity was started next or what text the test server's data put on screen.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.login.RegisterAty;
import com.Alsavo.parttime.ui.Code_Share;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;
import com.Alsavo.parttime.ui.ShareAty;
import com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Sets the text directly, with no key events, so input filters or watchers that need typing
     * are not exercised.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case; the first
     * match is clicked, and no match throws IndexOutOfBoundsException.
     */
    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Waits for a tip (TipsToast) with this text. */
    static void waitForTip(final String text) {
        // Only the latest toast counts, and one of its texts must equal the given text; an earlier
        // toast with that text no longer counts once a newer one replaces it.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains(text));
    }

    /** Logs the member in and opens the 我的 tab of the main screen. */
    static ActivityController<MainAty> mine(String phone) {
        login(phone, "123456");
        ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
        click(c.get(), R.id.main_tab_mine);
        // The tab content appears after the click, so waiting for mine_tv_share keeps callers from
        // looking up views that do not exist yet.
        waitFor(() -> c.get().findViewById(R.id.mine_tv_share) != null);
        return c;
    }

    /** 我的 shows the member's figures; each entry opens its screen; 扫码签到 opens the scan stand-in. */
    @Test
    public void figuresAndEntries() {
        MainAty main = mine("13800138000").get();
        waitForText(main, "李明");
        // Phone, 96, balance 520.00 and 30.00 are the figures the server holds for this member.
        assertTrue(screen(main).containsAll(Arrays.asList("13800138000", "96", "520.00", "30.00")));
        // ids and screens run in parallel, so entry i must open screens[i]; mine_tv_mypart and
        // mine_tv_toevaluate both open MypartAty.
        int[] ids = {R.id.mine_tv_compile, R.id.mine_lay_wallet, R.id.mine_lay_feepay, R.id.mine_tv_shimingrenzheng,
                R.id.mine_tv_money, R.id.mine_tv_mypart, R.id.mine_tv_toevaluate, R.id.mine_tv_collect,
                R.id.mine_tv_attention, R.id.mine_tv_share, R.id.mine_tv_set};
        Class<?>[] screens = {PersonalAty.class, WalletAty.class, FeepayAty.class, CertificationAty.class,
                MymoneyAty.class, MypartAty.class, MypartAty.class, CollectAty.class, AttentionAty.class,
                ShareAty.class, SetAty.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // getNextStartedActivity removes the intent it returns, so each step sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.mine_tv_sigin_in);
        MipcaActivityCapture scan = next(main, MipcaActivityCapture.class);
        // Robolectric provides no camera, so the scan screen shows its no-camera message, and 返回
        // must finish it.
        assertTrue(screen(scan).contains("扫码签到需要摄像头，本机没有可用的摄像头"));
        clickText(scan, "返回");
        assertTrue(scan.isFinishing());
    }

    /** The member's invitation code; 分享 hands it to Code_Share, which shares a text with it. */
    @Test
    public void invitationCodeIsShared() {
        MainAty main = mine("13800138000").get();
        click(main, R.id.mine_tv_share);
        ShareAty share = next(main, ShareAty.class);
        waitForText(share, "PT8K3Q");
        click(share, R.id.share_tv_share);
        Code_Share code = next(share, Code_Share.class);
        assertTrue(screen(code).contains("我的邀请码：PT8K3Q"));
        click(code, R.id.code_share_btn_share);
        Intent chooser = shadowOf(code).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and that intent's text must hold
        // the code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("PT8K3Q"));
    }

    /** Server rule: a registration takes an inviter's code (in any case); an unknown code is refused. */
    @Test
    public void registrationChecksInvitationCode() {
        RegisterAty reg = Robolectric.buildActivity(RegisterAty.class).setup().get();
        String phone = "13900000009";
        type(reg, R.id.register_clearedit_phone, phone);
        click(reg, R.id.register_btn_postcode);
        waitFor(() -> server.lastCode(phone) != null);
        type(reg, R.id.register_clear_code, server.lastCode(phone));
        type(reg, R.id.register_clearedit_onepass, "abc123");
        type(reg, R.id.register_clearedit_twopass, "abc123");
        ((android.widget.CheckBox) reg.findViewById(R.id.register_cb_consent)).setChecked(true);
        // Phone, SMS code, both passwords and consent are valid, so only the invitation code can
        // cause the refusal.
        type(reg, R.id.register_clearedit_invite, "NOPE99");
        click(reg, R.id.retrieve_fbtn_ok);
        waitForTip("邀请码不存在");
        // The lower-case form of PT8K3Q is accepted.
        type(reg, R.id.register_clearedit_invite, "pt8k3q");
        click(reg, R.id.retrieve_fbtn_ok);
        waitFor(reg::isFinishing);
        // Logging in with the new password shows that the account was created.
        login(phone, "abc123");
    }
}
