package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {

    /** The text of the last tip (TipsToast) shown. */
    static String tip() {
        return ShadowToast.getLatestToast() == null ? "" : String.valueOf(texts(ShadowToast.getLatestToast().getView()));
    }

    static void waitForTip(final String text) {
        waitFor(() -> tip().contains(text));
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Whether the field shows its text as dots. */
    static boolean masked(TextView field) {
        return field.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Starts the screen `from` started for a result; result(...) hands its answer back. */
    static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void result(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String balance() {
        WalletAty w = Robolectric.buildActivity(WalletAty.class).setup().get();
        waitFor(() -> !w.wallet_tv_money.getText().toString().equals("0.00"));
        return w.wallet_tv_money.getText().toString();
    }

    /** DetailAty on its 收入 tab. It asks for the income twice on opening (the tab's check and requestData): both replies are let in. */
    static DetailAty detail() {
        DetailAty d = Robolectric.buildActivity(DetailAty.class).setup().get();
        waitForText(d, "+600.00");
        final long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        return d;
    }

    /** The 支出 tab of DetailAty, once it shows the given amount. */
    static List<String> expenses(String price) {
        DetailAty d = detail();
        d.findViewById(R.id.detail_rb_out).performClick();
        waitForText(d, "-" + price);
        return screen(d);
    }

    /** The balance, and each entry opens its screen. */
    @Test
    public void walletShowsBalanceAndEntries() {
        login("13800138000", "123456");
        WalletAty w = Robolectric.buildActivity(WalletAty.class).setup().get();
        waitForText(w, "520.00");
        int[] ids = {R.id.wallet_img_tx, R.id.wallet_tv_detail, R.id.wallet_tv_mycart, R.id.wallet_tv_alter_paypw, R.id.wallet_tv_retrieve_paypw};
        Class<?>[] screens = {TixianAty.class, DetailAty.class, MycartAty.class, AlterAty.class, RetrieveAty.class};
        for (int i = 0; i < ids.length; i++) {
            w.findViewById(ids[i]).performClick();
            next(w, screens[i].asSubclass(Activity.class));
        }
    }

    /** The default card is the last added; another card chosen gets the money; the balance falls. */
    @Test
    public void withdrawToChosenCard() {
        login("13800138000", "123456");
        CardTest.addCard("李明", "6217000011112222333", 1);
        TixianAty t = Robolectric.buildActivity(TixianAty.class).setup().get();
        waitForText(t, "尾号2333储蓄卡");
        assertEquals("中国建设银行", t.tixian_tv_bankname.getText().toString());

        t.tixian_lay_cart.performClick();
        SelectcartAty s = forResult(t, SelectcartAty.class);
        waitForText(s, "中国建设银行");
        s.selectcart_lv.getChildAt(0).findViewById(R.id.item_selectcart_cb).performClick();
        // the chosen row drawn again in the other row's (unticked) view, as scrolling does, stays ticked
        View redrawn = s.selectcart_lv.getAdapter().getView(0, s.selectcart_lv.getChildAt(1), s.selectcart_lv);
        assertTrue(((CheckBox) redrawn.findViewById(R.id.item_selectcart_cb)).isChecked());
        s.findViewById(R.id.aty_selectcart_tv_right).performClick();
        result(t, s);
        assertTrue(screen(t).containsAll(Arrays.asList("中国工商银行", "尾号1234储蓄卡")));

        type(t, R.id.tixian_edit_tmoney, "120");
        t.findViewById(R.id.tixian_fbtn_apply).performClick();
        waitForTip("提现申请已提交");
        assertTrue(tip(), tip().contains("尾号1234"));
        assertEquals("400.00", balance());
        assertEquals(2, Collections.frequency(expenses("120.00"), "提现"));
    }

    /** Withdrawal refusals: more than the balance, nothing or no card is refused, and the balance stays. */
    @Test
    public void withdrawRefusals() {
        login("13800138000", "123456");
        TixianAty t = Robolectric.buildActivity(TixianAty.class).setup().get();
        waitForText(t, "尾号1234储蓄卡");
        String[][] cases = {{"520.01", "余额不足"}, {"0", "请输入正确的提现金额"}, {"abc", "请输入正确的提现金额"}};
        for (String[] c : cases) {
            type(t, R.id.tixian_edit_tmoney, c[0]);
            t.findViewById(R.id.tixian_fbtn_apply).performClick();
            waitForTip(c[1]);
        }
        assertEquals("520.00", balance());

        // a member without a card: no default card, and no withdrawal
        login("13800138001", "123456");
        TixianAty t2 = Robolectric.buildActivity(TixianAty.class).setup().get();
        waitForTip("请先添加银行卡");
        type(t2, R.id.tixian_edit_tmoney, "10");
        t2.findViewById(R.id.tixian_fbtn_apply).performClick();
        waitForTip("请选择银行卡");
    }

    /** Income and expense by month, in two tabs; a withdrawal shows as an expense. */
    @Test
    public void recordsByMonthInTwoTabs() {
        login("13800138000", "123456");
        DetailAty d = detail();
        assertTrue(screen(d).containsAll(Arrays.asList("+150.00", "用户：13900000003")));
        int months = 0;
        for (String text : screen(d)) {
            months += text.matches("\\d{4}年\\d{2}月") ? 1 : 0;
        }
        assertEquals(2, months); // 3 and 45 days ago
        assertFalse(screen(d).contains("-200.00"));
        d.findViewById(R.id.detail_rb_out).performClick();
        waitForText(d, "-200.00");
        assertTrue(screen(d).containsAll(Arrays.asList("提现", "-30.00", "年费")));
        assertFalse(screen(d).contains("+600.00"));
    }

    /** Old pay password checked, new ones equal and six digits. */
    @Test
    public void changePayPassword() {
        login("13800138000", "123456");
        AlterAty a = Robolectric.buildActivity(AlterAty.class).setup().get();
        assertTrue(masked(a.alter_clearrdit_oldpass) && masked(a.alter_clearrdit_newonepass) && masked(a.alter_clearrdit_newtwopass));
        a.alter_cb_showpass.performClick();
        assertFalse(masked(a.alter_clearrdit_oldpass));
        String[][] cases = {{"111111", "654321", "654321", "原支付密码错误"}, {"123456", "65432", "65432", "请设置六位数字密码"},
                {"123456", "654321", "654322", "两次输入的支付密码不一致"}, {"123456", "654321", "654321", "支付密码修改成功"},
                {"123456", "111111", "111111", "原支付密码错误"}};
        for (String[] c : cases) {
            type(a, R.id.alter_clearrdit_oldpass, c[0]);
            type(a, R.id.alter_clearrdit_newonepass, c[1]);
            type(a, R.id.alter_clearrdit_newtwopass, c[2]);
            a.findViewById(R.id.alter_fbtn_ok).performClick();
            waitForTip(c[3]);
        }
        // without a pay password there is nothing to change
        login("13800138004", "123456");
        AlterAty b = Robolectric.buildActivity(AlterAty.class).setup().get();
        type(b, R.id.alter_clearrdit_newonepass, "654321");
        type(b, R.id.alter_clearrdit_newtwopass, "654321");
        b.findViewById(R.id.alter_fbtn_ok).performClick();
        waitForTip("请先设置支付密码");
    }

    /** With the phone's SMS code the pay password is set anew; a wrong code is refused. */
    @Test
    public void retrievePayPasswordWithCode() {
        login("13800138000", "123456");
        RetrieveAty r = Robolectric.buildActivity(RetrieveAty.class).setup().get();
        assertTrue(masked(r.retrieve_clearedit_newpass) && masked(r.retrieve_clearedit_newtwopass));
        r.retrieve_img_eyes.performClick();
        assertFalse(masked(r.retrieve_clearedit_newpass));
        type(r, R.id.retrieve_clear_phone, "13800138000");
        r.findViewById(R.id.retrieve_btn_postcode).performClick();
        waitFor(() -> server.lastCode("13800138000") != null && !r.retrieve_btn_postcode.isEnabled());
        type(r, R.id.retrieve_clearedit_newpass, "246810");
        type(r, R.id.retrieve_clearedit_newtwopass, "246810");
        type(r, R.id.retrieve_clear_code, "x" + server.lastCode("13800138000"));
        r.findViewById(R.id.retrieve_fbtn_ok).performClick();
        waitForTip("验证码");
        assertFalse(r.isFinishing());
        type(r, R.id.retrieve_clear_code, server.lastCode("13800138000"));
        r.findViewById(R.id.retrieve_fbtn_ok).performClick();
        waitForTip("支付密码设置成功");
        assertTrue(r.isFinishing());

        AlterAty a = Robolectric.buildActivity(AlterAty.class).setup().get();
        type(a, R.id.alter_clearrdit_oldpass, "246810");
        type(a, R.id.alter_clearrdit_newonepass, "135790");
        type(a, R.id.alter_clearrdit_newtwopass, "135790");
        a.findViewById(R.id.alter_fbtn_ok).performClick();
        waitForTip("支付密码修改成功");
    }
}
