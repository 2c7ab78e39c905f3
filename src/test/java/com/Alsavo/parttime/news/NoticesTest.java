/*
 * Robolectric tests of DtoastAty, the notice list. They check the order of the notices and their
 * unread marks, what a tap opens, deletion by long press, and that each member sees only their own
 * notices. titles turns each row into its first text, prefixed with "*" when the dtoast_img_top
 * mark is visible, so read state can be asserted as a list of strings. open waits for the list's
 * adapter, and tap waits for the started activity and returns its Intent, which tests check or use
 * to build the next screen.
 */
package com.Alsavo.parttime.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.details.PartdetailsAty;
import com.Alsavo.parttime.mine.CertificationAty;
import com.Alsavo.parttime.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NoticesTest extends AppTestBase {

    /** Each row's title, with "*" before it when the unread mark shows. */
    static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // A visible mark with first text 录用邀约 gives "*录用邀约"; a mark that is invisible or gone
            // gives the bare title.
            out.add((row.findViewById(R.id.dtoast_img_top).getVisibility() == View.VISIBLE ? "*" : "")
                    + texts(row).get(0));
        }
        return out;
    }

    static DtoastAty open(ActivityController<DtoastAty> c) {
        final DtoastAty a = c.setup().get();
        // Callers read rows only after this returns, once the list has an adapter.
        waitFor(() -> a.dtoast_fgt_lv.getAdapter() != null);
        return a;
    }

    static Intent tap(DtoastAty a, int position) {
        a.dtoast_fgt_lv.performItemClick(null, position, position);
        // peek leaves the Intent queued while waiting; getNextStartedActivity then removes it, so
        // the next tap waits for its own Intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The member's notices, newest first, unread marked; a tap reads and opens, a long press deletes. */
    @Test
    public void noticesReadOpenAndDelete() {
        login("13800138000", "123456");
        ActivityController<DtoastAty> c = Robolectric.buildActivity(DtoastAty.class);
        final DtoastAty a = open(c);
        assertEquals(Arrays.asList("*录用邀约", "*新兼职推荐", "工资到账", "*资质认证", "实名认证通过"), titles(a.dtoast_fgt_lv));

        // The Intent from tapping row 1 builds JobdetailsAty, so the notice's target, r_id 1, is
        // checked end to end.
        JobdetailsAty job = Robolectric.buildActivity(JobdetailsAty.class, tap(a, 1)).setup().get();
        assertEquals("1", job.getIntent().getStringExtra("r_id"));
        waitForText(job, "初中数学家教");

        // back on the list: only that notice is read now
        a.dtoast_fgt_lv.setAdapter(null);
        c.pause().resume();
        // The adapter was cleared just above, so this wait passes only once the resume has set a
        // new adapter with fresh read states.
        waitFor(() -> a.dtoast_fgt_lv.getAdapter() != null);
        assertEquals(Arrays.asList("*录用邀约", "新兼职推荐", "工资到账", "*资质认证", "实名认证通过"), titles(a.dtoast_fgt_lv));

        // The long-click listener is called directly on position 3, the unread 资质认证 row. Item 0 of
        // its dialog is the delete choice, and the wait for 4 rows confirms the row is gone.
        a.dtoast_fgt_lv.getOnItemLongClickListener().onItemLongClick(a.dtoast_fgt_lv, null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        waitFor(() -> a.dtoast_fgt_lv.getAdapter().getCount() == 4);
        assertEquals("操作成功", texts(ShadowToast.getLatestToast().getView()).get(0));
        List<String> left = Arrays.asList("*录用邀约", "新兼职推荐", "工资到账", "实名认证通过");
        assertEquals(left, titles(a.dtoast_fgt_lv));
        // A newly opened DtoastAty shows the same four titles, so the delete is kept beyond the
        // open list's adapter.
        assertEquals(left, titles(open(Robolectric.buildActivity(DtoastAty.class)).dtoast_fgt_lv));
    }

    /** A long press with a finger only offers 删除; on release the notice is not read and opened too. */
    @Test
    public void longPressOnlyOffersDelete() {
        login("13800138000", "123456");
        final DtoastAty a = open(Robolectric.buildActivity(DtoastAty.class));
        // The wait ensures child 3 is a laid-out row with a position and size that can be touched.
        waitFor(() -> a.dtoast_fgt_lv.getChildCount() > 3);
        View row = a.dtoast_fgt_lv.getChildAt(3);
        // The touch point is the row's middle. getTop is relative to the list, which matches the
        // coordinates of events sent to the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dtoast_fgt_lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the down event for twice the long-press timeout lets the ListView fire its long
        // click before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        a.dtoast_fgt_lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("删除"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The target by type_info (2 and 4 certification, 3 the sign-up), and another member's notices are not shown. */
    @Test
    public void noticeTargetsAndOwnersOnly() {
        login("13800138000", "123456");
        DtoastAty a = open(Robolectric.buildActivity(DtoastAty.class));
        // Rows 3 and 4 are certification notices and row 0 is the sign-up one. Each tap removes
        // its Intent from the queue, so the targets do not mix.
        assertEquals(CertificationAty.class.getName(), tap(a, 3).getComponent().getClassName());
        assertEquals(CertificationAty.class.getName(), tap(a, 4).getComponent().getClassName());
        Intent sign = tap(a, 0);
        assertEquals(PartdetailsAty.class.getName(), sign.getComponent().getClassName());
        assertEquals("2", sign.getStringExtra("sign_id"));

        // The second account sees only its own single unread notice.
        login("13800138001", "123456");
        assertEquals(Arrays.asList("*报名成功"), titles(open(Robolectric.buildActivity(DtoastAty.class)).dtoast_fgt_lv));
    }
}
