package com.Alsavo.parttime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.ui.R;
import com.milatec.frame.web.ApiListener;

import cn.zero.android.common.util.JSONUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stub.backend.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the stub backend: the JVM proxy settings point its URLs at this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void startBackend() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** A port on this machine that nothing listens on: with the proxy there, each request fails to connect. */
    public static String closedPort() throws IOException {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return String.valueOf(closed.getLocalPort());
    }

    /** Idles the main looper until the condition holds (replies arrive from background threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e; // the screen is not there yet (a view or adapter still missing)
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time", last);
    }

    /** The texts of the visible TextViews (buttons and fields too) under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits until the screen shows the text somewhere. */
    public static void waitForText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(texts(a.getWindow().getDecorView())).contains(text);
            }
        });
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The reply to one request sent through the app's http classes: "ok" + its data, or the refusal's message. */
    public static String reply(Consumer<ApiListener> send) {
        final String[] out = new String[1];
        send.accept(new ApiListener() {
            public void onStarted() { }
            public void onLoading(long total, long current, boolean up) { }
            public void onException(Exception e) { out[0] = e.toString(); }
            public void onError(Map<String, String> error) { out[0] = error.get("message"); }
            public void onComplete(String url, String json) { out[0] = "ok" + JSONUtils.parseKeyAndValueToMap(json).get("data"); }
            public void onCancelled() { }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Logs the member in through LoginAty, as a user would (seed member: 13800138000 / 123456). */
    public static void login(String phone, String password) {
        final LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        ((TextView) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The tab that MainAty shows. */
    public static Fragment shownTab(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
