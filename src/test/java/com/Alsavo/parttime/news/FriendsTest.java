/*
 * Robolectric tests of the friend features: the 消息 tab's conversation and 通讯录 lists, sending a
 * friend request from a member profile through CheckingAty, accepting it in NewfriendAty, and the
 * cases where a request is refused. Static helpers open each screen, wait for its data, and read
 * list rows or the latest toast as joined text, so the assertions compare plain strings. Each test
 * first logs accounts in with login, and the order of those calls decides which member is current
 * when the screens open. Contact state is set directly with EMChatManager and EMContactManager
 * calls before any screen is opened.
 */
package com.Alsavo.parttime.news;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.PersondetailsAty;
import com.Alsavo.parttime.mine.CheckingAty;
import com.Alsavo.parttime.ui.MainAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {
    /**
     * Account names passed to login. In the tests below, AFANG's profile is opened with m_head_id
     * 2 and XIAOMING's with 1.
     */
    static final String XIAOMING = "13800138000", AFANG = "13800138001";

    /** The texts of each row of a list, joined. */
    static List<String> rows(ListView lv) {
        // Each row is built fresh through the adapter's getView with no recycled view, so rows
        // that are off screen are read too. A row's texts are joined with single spaces: "小明",
        // "同意" gives "小明 同意".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    static String tip() {
        // Reads only the most recent toast, so a caller that needs the toast of one action resets
        // ShadowToast first, as send does. Texts are joined with no separator, and with no toast
        // shown getLatestToast returns null and this throws.
        return String.join("", texts(ShadowToast.getLatestToast().getView()));
    }

    /** 阿芳 and 小明 both have chat accounts on the device (first logins); 小明 is logged in. */
    static void bothLoggedInOnce() {
        // The last login leaves XIAOMING as the current member for the rest of the test.
        login(AFANG, "123456");
        login(XIAOMING, "123456");
    }

    /** The profile of member m_id, opened from a sign-up list (not as a friend); 加好友 → 确定. */
    static PersondetailsAty addFriend(String m_id, String name) {
        PersondetailsAty p = Robolectric.buildActivity(PersondetailsAty.class,
                new android.content.Intent().putExtra("m_head_id", m_id)).setup().get();
        // Waiting for the name makes sure the profile has loaded before the add button is clicked;
        // that click opens a confirm dialog whose btn_ok is then pressed.
        waitForText(p, name);
        p.persondetails_tv_addfriend.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return p;
    }

    /** The message of the AlertDialog screen that the profile opened. */
    static String alert(PersondetailsAty p) {
        // The first text of the AlertDialog screen is taken as its message.
        return texts(next(p, AlertDialog.class).getWindow().getDecorView()).get(0);
    }

    static CheckingAty send(CheckingAty c, String message) {
        c.checking_edit_content.setText(message);
        // The reset keeps the wait below from being met by an earlier toast. The wait ends when
        // the screen finishes on success or when a toast reports the outcome.
        ShadowToast.reset();
        c.findViewById(R.id.checking_ftb).performClick();
        waitFor(() -> c.isFinishing() || ShadowToast.getLatestToast() != null);
        return c;
    }

    /** MainAty → 消息 → 通讯录 (once 首页 has loaded: it must not be left while its request is out). */
    static ListView addressBook(ActivityController<MainAty> mc, int friends) {
        MainAty main = mc.setup().get();
        // Waiting for the home tab's content before switching tabs avoids leaving 首页 while its
        // request is out.
        waitForText(main, "初中数学家教");
        main.findViewById(R.id.main_tab_news).performClick();
        waitFor(() -> main.findViewById(R.id.fgt_new_address) != null);
        main.findViewById(R.id.fgt_new_address).performClick();
        // The count is 2 + friends because the list begins with the 新的朋友 and 系统通知 entries: with
        // friends 1 the wait needs 3 rows.
        waitFor(() -> main.findViewById(R.id.addressbook_lv) != null
                && ((ListView) main.findViewById(R.id.addressbook_lv)).getAdapter().getCount() == 2 + friends);
        return (ListView) main.findViewById(R.id.addressbook_lv);
    }

    /** 消息 shows the conversations; 通讯录 shows 新的朋友, 系统通知 and the friends, each opening its screen. */
    @Test
    public void messagesTabConversationsAndAddressBook() throws Exception {
        bothLoggedInOnce();
        // Accepting AFANG's invitation as XIAOMING makes the two contacts without the UI, so the
        // address book shows one friend.
        EMChatManager.getInstance().acceptInvitation(AFANG);
        ActivityController<MainAty> mc = Robolectric.buildActivity(MainAty.class);
        ListView lv = addressBook(mc, 1);
        MainAty main = mc.get();
        assertEquals(Arrays.asList("新的朋友", "系统通知", "阿芳"), rows(lv));
        // Positions 0 and 1 are the two fixed entries and position 2 is the friend. Each click is
        // followed by next with the screen class it must open.
        lv.performItemClick(null, 0, 0);
        next(main, NewfriendAty.class);
        lv.performItemClick(null, 1, 1);
        next(main, DtoastAty.class);
        lv.performItemClick(null, 2, 2);
        PersondetailsAty p = next(main, PersondetailsAty.class);
        assertEquals("2", p.getIntent().getStringExtra("m_head_id"));
        waitForText(p, "阿芳");
        // Opened as a friend from the address book, the profile hides its add-friend button.
        assertEquals(View.GONE, p.persondetails_tv_addfriend.getVisibility());

        // The conversation list shows the greeting created by the acceptance. Going to 首页 and back
        // then checks that both 消息 sub-lists still show their content after the tab is left.
        main.findViewById(R.id.fgt_new_news).performClick();
        waitForText(main, AFANG + "：我们已经是好友了，开始聊天吧");
        main.findViewById(R.id.main_tab_home).performClick();
        waitForText(main, "初中数学家教");
        main.findViewById(R.id.main_tab_news).performClick();
        waitForText(main, "我们已经是好友了");
        main.findViewById(R.id.fgt_new_address).performClick();
        waitForText(main, "阿芳");
    }

    /** Back on 消息 leaves as on the other tabs, also once its member has logged out from 我的. */
    @Test
    public void backAfterMessagesTabAndLogoutLeaves() {
        login(XIAOMING, "123456");
        ActivityController<MainAty> mc = Robolectric.buildActivity(MainAty.class);
        addressBook(mc, 0);
        MainAty main = mc.get();
        // Logging out from 我的 is confirmed through the dialog. Idling the main looper runs the
        // posted work before back is pressed, and back must still finish MainAty.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** 小明's request (default greeting) reaches 小雨's 新的朋友 when she first logs in on the device. */
    @Test
    public void requestReachesOtherMemberOnLogin() {
        login(XIAOMING, "123456");
        // Profile 4 is opened as XIAOMING. An empty message is sent, so the recipient's row below
        // shows the default greeting.
        PersondetailsAty p = addFriend("4", "小雨");
        CheckingAty c = send(next(p, CheckingAty.class), "");
        assertTrue(c.isFinishing());
        assertEquals("发送请求成功，等待对方验证", tip());

        // The recipient's first login must bring the pending request into NewfriendAty.
        login("13800138003", "123456");
        NewfriendAty n = Robolectric.buildActivity(NewfriendAty.class).setup().get();
        waitFor(() -> n.newfrend_lv.getAdapter() != null);
        assertEquals(Arrays.asList("小明 我们参加了帝兼职的同一个兼职，约上一起去呗~ 同意"), rows(n.newfrend_lv));
    }

    /** 通讯录 → 新的朋友: accepting a request (with its own message) makes both contacts, in both address books. */
    @Test
    public void acceptingMakesBothContacts() {
        bothLoggedInOnce();
        // CheckingAty is opened directly with m_account, so the request goes to AFANG with its own
        // message instead of the default.
        send(Robolectric.buildActivity(CheckingAty.class,
                new android.content.Intent().putExtra("m_account", AFANG)).setup().get(), "周六一起去车展吗");
        login(AFANG, "123456");
        ActivityController<MainAty> mc = Robolectric.buildActivity(MainAty.class);
        ListView lv = addressBook(mc, 0);
        lv.performItemClick(null, 0, 0);
        // MainAty is paused while NewfriendAty covers it and resumed after the accept. The wait
        // then needs 3 rows: the two fixed entries plus the new friend.
        mc.pause();
        NewfriendAty n = next(mc.get(), NewfriendAty.class);
        waitFor(() -> n.newfrend_lv.getAdapter() != null);
        ViewGroup row = (ViewGroup) n.newfrend_lv.getAdapter().getView(0, null, n.newfrend_lv);
        assertEquals(Arrays.asList("小明", "周六一起去车展吗", "同意"), texts(row));
        // Child 2 of the row is the 同意 view, the third text asserted above; after the click the
        // row reads 已同意.
        row.getChildAt(2).performClick();
        assertEquals(Arrays.asList("小明 周六一起去车展吗 已同意"), rows(n.newfrend_lv));
        mc.resume();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("新的朋友", "系统通知", "小明"), rows(lv));

        // Logging back in as XIAOMING checks that the contact exists on his side too, as one
        // friend.
        login(XIAOMING, "123456");
        assertEquals(Arrays.asList("新的朋友", "系统通知", "阿芳"), rows(addressBook(Robolectric.buildActivity(MainAty.class), 1)));
    }

    /** Refused for a contact, a blacklisted contact, oneself. */
    @Test
    public void requestRefusals() throws Exception {
        bothLoggedInOnce();
        EMChatManager.getInstance().acceptInvitation(AFANG);
        PersondetailsAty p = addFriend("2", "阿芳");
        assertEquals("此用户已是你的好友", alert(p));
        // After AFANG is blacklisted, the same profile must give the blacklist message instead of
        // the plain already-friend one.
        EMContactManager.getInstance().addUserToBlackList(AFANG, false);
        p = addFriend("2", "阿芳");
        assertEquals("此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可", alert(p));

        // Profile 1 is XIAOMING's own. The refusal is a toast, and no activity is started, which
        // the null next started activity confirms.
        p = addFriend("1", "小明");
        assertEquals("您不能添加自己为好友哦~", tip());
        assertEquals(null, shadowOf(p).getNextStartedActivity());

    }
}
