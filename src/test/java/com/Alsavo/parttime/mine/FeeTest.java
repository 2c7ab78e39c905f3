/*
 * Drives the annual-fee flow through Robolectric against the test server. FeepayAty shows the
 * expiry, and its 立即缴费 button leads to PaymoneyAty, or first to SetpayAty for a member without a
 * pay password. pay() then types a PIN on the PayActivity keypad and reads the result image. A
 * charge is checked through the WalletTest helpers, both in the balance and in the 支出 list.
 * Setting http.proxyPort to the server's port or to a closed one decides whether requests reach
 * the backend.
 */
package com.Alsavo.parttime.mine;

import android.widget.ImageView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.ui.R;
import com.Alsavo.parttime.ui.SetpayAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static com.Alsavo.parttime.mine.WalletTest.balance;
import static com.Alsavo.parttime.mine.WalletTest.masked;
import static com.Alsavo.parttime.mine.WalletTest.screen;
import static com.Alsavo.parttime.mine.WalletTest.type;
import static com.Alsavo.parttime.mine.WalletTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeeTest extends AppTestBase {

    /**
     * Keypad ids indexed by digit, so KEYS[d - '0'] maps the character '7' to index 7; a character
     * outside '0'..'9' gives an index outside 0..9 and throws.
     */
    static final int[] KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
            R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
            R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};

    /**
     * Days are added before years, so day(1, 200) is exactly one year after day(0, 200);
     * payAnnualFee uses this to check that paying moves the expiry by a year.
     */
    static String day(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Waiting for the expiry text means the returned FeepayAty already has its fee data from the
     * server.
     */
    static FeepayAty feepay(String expiry) {
        FeepayAty f = Robolectric.buildActivity(FeepayAty.class).setup().get();
        waitForText(f, "到期时间：" + expiry);
        return f;
    }

    /** PaymoneyAty: the fee, then its pay button opens the PIN pad; the six digits are sent. Returns the result image. */
    static int pay(PaymoneyAty p, String pin) {
        waitForText(p, "年费：30.00元");
        p.findViewById(R.id.paymoney_btn_pay).performClick();
        PayActivity pad = next(p, PayActivity.class);
        for (char d : pin.toCharArray()) {
            pad.findViewById(KEYS[d - '0']).performClick();
        }
        final ImageView img = (ImageView) pad.findViewById(R.id.pay_img_pro);
        // The image stays ic_loading while the PIN is checked; any other drawable means the reply
        // arrived, whether pay_right or pay_error.
        waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** With a pay password, 立即缴费 leads to the PIN pad; the right one charges the wallet, the expiry moves a year. */
    @Test
    public void payAnnualFee() {
        login("13800138000", "123456");
        FeepayAty f = feepay(day(0, 200));
        assertTrue(screen(f).contains("30.00"));
        f.findViewById(R.id.feepay_fbtn_next).performClick();
        assertEquals(R.drawable.pay_right, pay(next(f, PaymoneyAty.class), "123456"));
        // 520.00 before, minus the 30.00 fee, gives 490.00.
        assertEquals("490.00", balance());
        // The 支出 tab already lists one 年费 entry for this member, so the new charge makes two.
        assertEquals(2, Collections.frequency(WalletTest.expenses("30.00"), "年费"));
        feepay(day(1, 200));
    }

    /** With the backend out of reach: 立即缴费 opens nothing while the fee is unknown; a PIN that can't be sent shows the error image. */
    @Test
    public void feeAndPinWithoutBackend() throws IOException {
        login("13800138000", "123456");
        // The port from closedPort() becomes the proxy port; the test expects requests through it
        // to fail with 网络连接失败.
        String unreachable = closedPort();
        System.setProperty("http.proxyPort", unreachable);
        FeepayAty f = Robolectric.buildActivity(FeepayAty.class).setup().get();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // With the fee never loaded, the button must start no activity.
        f.findViewById(R.id.feepay_fbtn_next).performClick();
        assertNull(shadowOf(f).getNextStartedActivity());

        // The server's port is restored only while PaymoneyAty loads its fee, then closed again,
        // so only the PIN request fails.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        PaymoneyAty p = Robolectric.buildActivity(PaymoneyAty.class).setup().get();
        waitForText(p, "年费：30.00元");
        System.setProperty("http.proxyPort", unreachable);
        assertEquals(R.drawable.pay_error, pay(p, "123456"));
    }

    /** Fee refusals: a wrong PIN; a member without a pay password sets it first (SMS code), then a short balance. */
    @Test
    public void feeRefusalsAndFirstPayPassword() {
        login("13800138000", "123456");
        FeepayAty f = feepay(day(0, 200));
        f.findViewById(R.id.feepay_fbtn_next).performClick();
        // A PIN one digit off is refused, and the balance and expiry stay as they were.
        assertEquals(R.drawable.pay_error, pay(next(f, PaymoneyAty.class), "123457"));
        assertEquals("520.00", balance());
        feepay(day(0, 200));

        login("13800138004", "123456");
        // This member has no fee paid, so the expiry reads 未开通, and no pay password, so 立即缴费 opens
        // SetpayAty.
        FeepayAty f5 = feepay("未开通");
        f5.findViewById(R.id.feepay_fbtn_next).performClick();
        final SetpayAty s = next(f5, SetpayAty.class);
        assertTrue(screen(s).contains("您正在为138****8004设置支付密码"));
        assertTrue(masked(s.setpay_clearedit_onepass) && masked(s.setpay_clearedit_twopass));
        s.findViewById(R.id.setpay_img_oneeyes).performClick();
        assertFalse(masked(s.setpay_clearedit_onepass));
        s.findViewById(R.id.setpay_btn_vc).performClick();
        // The code counts as sent once the server has recorded one for this phone and the button
        // is disabled.
        waitFor(() -> server.lastCode("13800138004") != null && !s.setpay_btn_vc.isEnabled());
        String[][] cases = {{"12345", "12345", "请设置六位数字支付密码"}, {"123456", "123455", "两次输入的支付密码不一致"},
                {"12345a", "12345a", "支付密码须为6位数字"}};
        // Each case retypes the SMS code before the two passwords and waits for its tip: too
        // short, unequal, not all digits.
        for (String[] k : cases) {
            type(s, R.id.setpay_clearedit_vc, server.lastCode("13800138004"));
            type(s, R.id.setpay_clearedit_onepass, k[0]);
            type(s, R.id.setpay_clearedit_twopass, k[1]);
            s.setpay_fbtn_ok.performClick();
            waitForTip(k[2]);
        }
        type(s, R.id.setpay_clearedit_onepass, "888888");
        type(s, R.id.setpay_clearedit_twopass, "888888");
        s.setpay_fbtn_ok.performClick();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        // The new PIN is right, yet the payment fails, which the test's doc comment puts down to a
        // short balance.
        assertEquals(R.drawable.pay_error, pay(next(s, PaymoneyAty.class), "888888"));

        // the pay password is set now: 立即缴费 goes straight to PaymoneyAty
        FeepayAty again = feepay("未开通");
        again.findViewById(R.id.feepay_fbtn_next).performClick();
        next(again, PaymoneyAty.class);
    }
}
