/*
 * Drives the app's start screens under Robolectric: the guide pager on first launch, skipping the
 * guide once a preference marks it seen, and the main screen's tabs with their login gate. Each
 * test builds a real activity, acts on it through views, shared preferences or the static login
 * flag in Config, and checks the outcome with the helpers it inherits.
 */
package com.Alsavo.parttime.ui;

import android.content.Context;
import android.view.View;

import com.Alsavo.parttime.AppTestBase;
import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.homepager.HomeFgt;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.news.NewFgt;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The first launch shows three guide pages, the last one enters the main screen. */
    @Test
    public void firstLaunchShowsGuideThenMain() {
        ViewpagerAty guide = Robolectric.buildActivity(ViewpagerAty.class).setup().get();
        // The pager's adapter holds the three guide pages, and the enter button stays hidden until
        // the last one is current.
        assertEquals(3, guide.hello_viewpager.getAdapter().getCount());
        assertEquals(View.GONE, guide.viewpager_lay.getVisibility());
        // Index 2 is the last of the three pages, and moving there is what makes the enter button
        // visible.
        guide.hello_viewpager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.viewpager_lay.getVisibility());
        guide.viewpager_lay.performClick();
        MainAty main = next(guide, MainAty.class);
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("首页", "最新", "消息", "我的")));
        assertTrue(shownTab(main) instanceof HomeFgt);
    }

    /** A later launch skips the guide. */
    @Test
    public void laterLaunchGoesStraightToMain() {
        // A stored "first" value in the "test" preferences marks the guide as seen, so the guide
        // activity finishes at once and hands over to MainAty.
        app().getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("first", "true").commit();
        ViewpagerAty guide = Robolectric.buildActivity(ViewpagerAty.class).setup().get();
        assertTrue(guide.isFinishing());
        assertEquals(MainAty.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** 消息 and 我的 need a member; logged in, the tab shows; a logout broadcast brings back 首页. */
    @Test
    public void tabsNeedLoginAndLogoutReturnsHome() {
        // While logged out, tapping main_tab_news opens LoginAty and leaves the home tab shown.
        Config.setLoginState(false);
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.main_tab_news).performClick();
        next(main, LoginAty.class);
        assertTrue(shownTab(main) instanceof HomeFgt);

        Config.setLoginState(true);
        main.findViewById(R.id.main_tab_news).performClick();
        // Running the main looper's queued tasks lets the tab switch take effect before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof NewFgt);
        // 首页's reply arrives while 消息 is shown: the hidden home tab still takes it
        final long until = System.currentTimeMillis() + 2000;
        // Busy-waits two seconds of wall-clock time, so every run of this test takes at least that
        // long.
        waitFor(() -> System.currentTimeMillis() > until);

        main.sendBroadcast(new android.content.Intent("com.parttime.index").putExtra("index", "ok"));
        // Idling delivers the broadcast before the assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof HomeFgt);
    }
}
