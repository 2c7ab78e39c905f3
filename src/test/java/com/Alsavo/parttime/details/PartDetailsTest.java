/*
 * Robolectric tests of the sign-up details screen PartdetailsAty, opened by sign_id, covering what
 * it shows and offers for each status. One path starts from a 待上岗 row in the member's list and
 * moves to co-worker profiles and the full member list; the other opens sign-ups 1, 2, 4 and 5
 * directly and presses their buttons. The buttons change the status on the server, so later
 * screens for the same sign_id show the new state, and the steps depend on that order. The list
 * helpers and clickForTip are imported from SignupsTest.
 */
package com.Alsavo.parttime.details;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.mine.ElAty;
import com.Alsavo.parttime.mine.MypartAty;
import com.Alsavo.parttime.mine.SignupAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.Alsavo.parttime.partfgt.SignupsTest.clickForTip;
import static com.Alsavo.parttime.partfgt.SignupsTest.list;
import static com.Alsavo.parttime.partfgt.SignupsTest.mypart;
import static com.Alsavo.parttime.partfgt.SignupsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartDetailsTest extends AppTestBase {

    static PartdetailsAty open(String sign_id) {
        PartdetailsAty p = Robolectric.buildActivity(PartdetailsAty.class,
                new Intent(app(), PartdetailsAty.class).putExtra("sign_id", sign_id)).setup().get();
        // A non-empty status text is the sign that the details reply has been shown.
        waitFor(() -> p.partdetails_tv_status.getText().length() > 0);
        return p;
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** A 待上岗 row opens its details; the co-workers' avatars and 全部 lead to the members' profiles. */
    @Test
    public void detailsCoworkersAndMembers() {
        MypartAty a = mypart("guard");
        ListView lv = list(a);
        lv.performItemClick(row(lv, 1), 1, 1);
        PartdetailsAty p = next(a, PartdetailsAty.class);
        waitForText(p, "待上岗");
        assertEquals("[兼职详情, 待上岗, 南山欢乐海岸商业管理有限公司, 联系商家：13900000002, 拨打, 兼职：超市饮料促销员]",
                screen(p).subList(0, 6).toString());
        assertTrue(screen(p).containsAll(List.of("地点：福田区华强北茂业百货一楼", "提示：请准时到岗工作。", "一起工作的人")));
        // In this status the row of action buttons is hidden.
        assertEquals(View.GONE, p.partdetails_lay_btn.getVisibility());
        assertEquals(2, p.partdetails_lay_heardimg.getChildCount()); // 阿芳 and 大伟 also work there
        p.partdetails_lay_heardimg.getChildAt(0).performClick();
        waitForText(next(p, PersondetailsAty.class), "阿芳");

        p.findViewById(R.id.partdetails_tv_allperson).performClick();
        SignupAty s = next(p, SignupAty.class);
        waitForText(s, "陈芳");
        ListView members = s.signup_lv.getRefreshableView();
        // The adapter counts two entries besides the three member rows.
        assertEquals(3, members.getAdapter().getCount() - 2);
        assertTrue(screen(s).containsAll(List.of("李明", "陈芳", "王伟")));
        members.performItemClick(null, 3, 3);
        waitForText(next(s, PersondetailsAty.class), "大伟");
    }

    /** The buttons follow the status; each action changes it on the server and closes with RESULT_OK. */
    @Test
    public void actionsByStatus() {
        login("13800138000", "123456");
        PartdetailsAty p = open("1");
        assertTrue(screen(p).containsAll(List.of("待录取", "提示：请耐心等待商家确认，也可拨打电话咨询。", "取消报名", "提醒商家")));
        assertEquals(View.GONE, p.partdetails_lay_bottom.getVisibility());
        assertEquals("已提醒商家", clickForTip(p.partdetails_btn_ok));
        // 提醒商家 closes the screen with RESULT_OK.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The cancel is done on a fresh screen, since the previous one has finished.
        assertEquals("取消成功", clickForTip(open("1").partdetails_btn_dismiss));
        ShadowToast.reset();
        // This is built without open, whose wait is on the status text; for a cancelled sign-up
        // only the tip is awaited.
        Robolectric.buildActivity(PartdetailsAty.class, new Intent(app(), PartdetailsAty.class).putExtra("sign_id", "1")).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("[该报名已取消]", texts(ShadowToast.getLatestToast().getView()).toString());

        p = open("2");
        assertTrue(screen(p).containsAll(List.of("待录取", "提示：请尽快确认邀请，12小时内未确认邀约则自动取消。", "拒绝邀约", "确认邀约")));
        // This second screen is opened before the confirmation, so it still offers 确认邀约, and the
        // server refuses its click because the status has already moved on.
        PartdetailsAty stale = open("2");
        assertEquals("已确认邀约", clickForTip(p.partdetails_btn_ok));
        assertEquals("当前状态不能确认邀约", clickForTip(stale.partdetails_btn_ok));
        assertTrue(screen(open("2")).containsAll(List.of("待上岗", "提示：请准时到岗工作。")));
        assertTrue(screen(open("4")).containsAll(List.of("待结算", "提示：请耐心等待商家为您结算。")));

        p = open("5");
        assertTrue(screen(p).containsAll(List.of("待评价", "提示：请您对这次的兼职进行评价，您的评价对他们的帮助很大呦~")));
        // For 待评价 only the OK button remains, and it leads to the review screen.
        assertEquals(View.GONE, p.partdetails_btn_dismiss.getVisibility());
        p.partdetails_btn_ok.performClick();
        // Peeking keeps the intent queued so that next can still take it, and the intent is kept
        // to hand ElAty's result back below.
        Intent sent = shadowOf(p).peekNextStartedActivity();
        ElAty el = next(p, ElAty.class);
        assertEquals("5", el.getIntent().getStringExtra("sign_id"));
        el.aty_evaluate_rb_manner.setRating(5);
        el.aty_evaluate_et_evaluate.setText("很好");
        clickForTip(el.findViewById(R.id.aty_evaluate_affirim));
        // Passing the review screen's result back makes the details screen update its status to
        // 已评价.
        shadowOf(p).receiveResult(sent, shadowOf(el).getResultCode(), shadowOf(el).getResultIntent());
        assertEquals("已评价", p.partdetails_tv_status.getText().toString());
    }
}
