/*
 * Tests the bank card screens: listing, adding through the bank picker, deleting by long press,
 * the add refusals, and that cards belong to their member. addCard fills AddcartAty step by step.
 * It takes a bank from SelectbankAty through WalletTest's forResult and result, then the holder
 * and number, then presses 下一步. Its second form builds the screen itself and waits until it
 * finishes. WalletTest also supplies screen, type and waitForTip.
 */
package com.Alsavo.parttime.mine;

import android.view.View;
import android.widget.CheckBox;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.Alsavo.parttime.mine.WalletTest.screen;
import static com.Alsavo.parttime.mine.WalletTest.type;
import static com.Alsavo.parttime.mine.WalletTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AppTestBase {

    /** Fills AddcartAty: the bank of row bankRow from SelectbankAty, the holder and the number, then 下一步. */
    static void addCard(AddcartAty a, String holder, String number, int bankRow) {
        // A negative bankRow skips the picker, so the bank already chosen, if any, stays.
        if (bankRow >= 0) {
            a.addcart_tv_select.performClick();
            SelectbankAty b = WalletTest.forResult(a, SelectbankAty.class);
            waitForText(b, "中国工商银行");
            // getChildAt counts laid-out child views from the first visible one. The index
            // therefore names a bank only while the list sits at its top.
            b.selectbank_lv.getChildAt(bankRow).findViewById(R.id.item_selectcart_cb).performClick();
            b.findViewById(R.id.aty_selectbank_tv_right).performClick();
            WalletTest.result(a, b);
        }
        type(a, R.id.addcart_edit_username, holder);
        type(a, R.id.addcart_edit_bankid, number);
        a.findViewById(R.id.addcart_fbtn_next).performClick();
    }

    static void addCard(String holder, String number, int bankRow) {
        final AddcartAty a = Robolectric.buildActivity(AddcartAty.class).setup().get();
        addCard(a, holder, number, bankRow);
        // Finishing marks the card as added.
        waitFor(a::isFinishing);
    }

    /** The cards listed; one added from the bank list shows; one deleted by long press is gone. */
    @Test
    public void addAndDeleteCards() {
        login("13800138000", "123456");
        ActivityController<MycartAty> c = Robolectric.buildActivity(MycartAty.class).setup();
        final MycartAty m = c.get();
        // MAIN starts with one card, ending in 1234, at 中国工商银行.
        waitForText(m, "尾号1234储蓄卡");
        assertTrue(screen(m).contains("中国工商银行"));

        m.aty_title_img_right.performClick();
        AddcartAty a = next(m, AddcartAty.class);
        // Row 4 of the bank list is 招商银行, as the next line checks.
        addCard(a, "李明", "6225 8800 1234 5678", 4);
        assertEquals("招商银行", a.addcart_tv_select.getText().toString());
        waitForTip("添加成功");
        assertTrue(a.isFinishing());
        // Pausing and resuming the list screen makes it show the new card, ending in 5678, for 2
        // cards in all.
        c.pause().resume();
        waitForText(m, "尾号5678储蓄卡");
        assertEquals(2, m.mycart_lv.getCount());

        View row = m.mycart_lv.getChildAt(0);
        // The long press is made through the listener at position 0. The dialog's first item
        // deletes the card.
        m.mycart_lv.getOnItemLongClickListener().onItemLongClick(m.mycart_lv, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForTip("删除成功");
        waitFor(() -> m.mycart_lv.getCount() == 1);
        // A new screen confirms the deleted card stays gone after reloading.
        MycartAty again = Robolectric.buildActivity(MycartAty.class).setup().get();
        waitForText(again, "招商银行");
        assertFalse(screen(again).contains("尾号1234储蓄卡"));
    }

    /** A ticked bank drawn again in a recycled, unticked row view (as scrolling does) stays ticked and is the one returned. */
    @Test
    public void tickedBankSurvivesRecycling() {
        SelectbankAty b = Robolectric.buildActivity(SelectbankAty.class).setup().get();
        waitForText(b, "招商银行");
        b.selectbank_lv.getChildAt(4).findViewById(R.id.item_selectcart_cb).performClick();
        // Passing child 0 as the convertView reuses a view that is not ticked for position 4, as a
        // recycled row would be.
        View redrawn = b.selectbank_lv.getAdapter().getView(4, b.selectbank_lv.getChildAt(0), b.selectbank_lv);
        assertTrue(((CheckBox) redrawn.findViewById(R.id.item_selectcart_cb)).isChecked());
        b.findViewById(R.id.aty_selectbank_tv_right).performClick();
        assertEquals("招商银行", shadowOf(b).getResultIntent().getStringExtra("name"));
    }

    /** Card rules: a bank, a card number and a holder are needed, no card twice; a card is its member's. */
    @Test
    public void addCardRefusalsAndOwnership() {
        login("13800138000", "123456");
        AddcartAty a = Robolectric.buildActivity(AddcartAty.class).setup().get();
        addCard(a, "李明", "6225880012345678", -1);
        waitForTip("请选择银行");
        // Three refusal cases: a card number that is too short, an empty holder, and a number MAIN
        // already has.
        String[][] cases = {{"李明", "6225", "请输入正确的银行卡号"}, {"", "6225880012345678", "请输入持卡人姓名"},
                {"李明", "6222021234567891234", "该银行卡已添加"}};
        for (String[] k : cases) {
            // Only the first case picks a bank, row 0 (中国工商银行). The later cases keep it, because
            // -1 skips the picker.
            addCard(a, k[0], k[1], k == cases[0] ? 0 : -1);
            waitForTip(k[2]);
        }
        assertFalse(a.isFinishing());

        // Another member sees none of MAIN's cards: the list is hidden and the tip says there are
        // none.
        login("13800138001", "123456");
        MycartAty m = Robolectric.buildActivity(MycartAty.class).setup().get();
        waitForTip("暂无银行卡");
        assertEquals(View.GONE, m.mycart_lv.getVisibility());
    }
}
