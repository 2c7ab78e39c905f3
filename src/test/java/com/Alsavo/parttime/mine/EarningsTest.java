package com.Alsavo.parttime.mine;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.Alsavo.parttime.mine.WalletTest.screen;
import static com.Alsavo.parttime.mine.WalletTest.waitForTip;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EarningsTest extends AppTestBase {

    /** The wages paid, newest first, and the red packets, in two tabs. */
    @Test
    public void salariesAndRedPackets() {
        login("13800138000", "123456");
        MymoneyAty m = Robolectric.buildActivity(MymoneyAty.class).setup().get();
        waitForText(m, "600.00");
        assertTrue(screen(m).containsAll(Arrays.asList("客服", "深圳市优选市场调研有限公司", FeeTest.day(0, -3), "家教", "150.00")));
        assertTrue(screen(m).indexOf("600.00") < screen(m).indexOf("150.00"));
        assertFalse(screen(m).contains("86.00"));
        m.findViewById(R.id.mymoney_wallet).performClick();
        waitForText(m, "仅限尾号8000的用户使用");
        assertTrue(screen(m).containsAll(Arrays.asList("10.00", "5.00")));
        assertFalse(screen(m).contains("600.00"));
    }

    /** A member with no wages and no red packets gets an empty list and the server's word for it. */
    @Test
    public void emptyEarnings() {
        login("13800138004", "123456");
        MymoneyAty m = Robolectric.buildActivity(MymoneyAty.class).setup().get();
        waitForTip("暂无工资记录");
        m.findViewById(R.id.mymoney_wallet).performClick();
        waitForTip("暂无红包");
        assertFalse(m.new_fgt_pulllv.isShown());
    }
}
