package com.Alsavo.parttime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Alsavo.parttime.homepager.HomeTest;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stub.backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the stub backend on this machine, then the app's LAUNCHER activity under
 * Robolectric (its host here), following the screens it opens; prints the texts of the screen shown
 * (and the HTML a web view loaded) and writes a PNG of it under target/. -Dclicks=step,step,... uses
 * the app as a person would: "id" clicks the view shown with that id (on a pager: the page shown),
 * "id#N" its N-th child (a picture without text), "id=text" types into it ({code:PHONE}: the SMS code
 * sent to that phone; on a rating bar: its stars), "@text" taps what shows that text (a list row too),
 * "hold@text" long-presses it, "swipe:id" turns a pager to its next page or pulls a list up for more,
 * "pull:id" pulls a list down to refresh, "enter:id" presses Enter in a field, "picture:file" answers
 * the gallery or camera that the screen asked with that picture, "back" presses Back, "relaunch"
 * opens the app again with its preferences kept.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run extends AppTestBase {
        /** The screens open, the one shown on top; those started for a result get it back. */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private final Set<Activity> forResult = new HashSet<>();
        /** The last outside app (gallery, camera) that a screen asked for a result. */
        private Intent asked;
        private int toasts;

        @Override
        public void startBackend() throws IOException {
            server = StubServer.start(Integer.getInteger("stub.port", 8090));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }

        @Test
        public void start() throws Exception {
            launch();
            for (String step : System.getProperty("clicks", "").split(",")) {
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("Step: " + step);
                Activity top = stack.peek().get();
                if (step.equals("relaunch")) {
                    stack.clear();
                    launch();
                    continue;
                } else if (step.equals("back")) {
                    top.onBackPressed();
                } else if (step.startsWith("@") || step.startsWith("hold@")) {
                    tap(step.substring(step.indexOf('@') + 1), step.startsWith("hold@"));
                } else if (step.startsWith("swipe:")) {
                    View v = find(step.substring(6));
                    if (v instanceof PullToRefreshListView) {
                        HomeTest.pullUp((PullToRefreshListView) v);
                    } else {
                        ViewPager pager = pager(v);
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                } else if (step.startsWith("pull:")) {
                    HomeTest.swipe((SwipeRefreshLayout) find(step.substring(5)));
                } else if (step.startsWith("enter:")) {
                    find(step.substring(6)).requestFocus();
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                } else if (step.startsWith("picture:")) {
                    // the gallery hands back the picture's file, the camera the picture itself
                    File file = new File(step.substring(8));
                    shadowOf(top).receiveResult(asked, Activity.RESULT_OK, MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())
                            ? new Intent().putExtra("data", BitmapFactory.decodeStream(new FileInputStream(file))) : new Intent().setData(Uri.fromFile(file)));
                } else if (step.contains("#")) {
                    ((ViewGroup) find(step.substring(0, step.indexOf('#')))).getChildAt(Integer.parseInt(step.substring(step.indexOf('#') + 1)) - 1).performClick();
                } else if (step.contains("=")) {
                    // {code:PHONE} is the SMS code the backend sent to that phone, as its owner reads it
                    String text = step.substring(step.indexOf('=') + 1);
                    if (text.startsWith("{code:")) {
                        text = server.lastCode(text.substring(6, text.length() - 1));
                    }
                    View field = find(step.substring(0, step.indexOf('=')));
                    if (field instanceof RatingBar) {
                        ((RatingBar) field).setRating(Float.parseFloat(text));
                    } else {
                        ((TextView) field).setText(text);
                    }
                } else {
                    View v = find(step);
                    ViewPager pager = pager(v);
                    for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                        if (ReflectionHelpers.<Integer>getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
                            v = pager.getChildAt(i);
                        }
                    }
                    v.performClick();
                }
                follow();
            }
            View root = stack.peek().get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // a first drawing starts the images' fade-in (ImageLoader, 500 ms); the picture is taken once it has run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("shot.dir", "target"), "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        /** Starts the LAUNCHER activity and follows the screens that the app opens by itself (the guide skipped after the first launch). */
        private void launch() throws Exception {
            open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1);
            follow();
        }

        private void open(Intent intent, int requestCode) throws ClassNotFoundException {
            if (intent.getComponent() == null) {
                System.out.println("Opens outside the app: " + intent);
                asked = requestCode >= 0 ? intent : asked;
                return;
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            if (requestCode >= 0) {
                forResult.add(stack.peek().get());
            }
        }

        /** After a step: opens the screens started, closes the finished ones (handing back their result), prints what shows. */
        private void follow() throws Exception {
            while (true) {
                settle();
                Activity top = stack.peek().get();
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null) {
                    shadowOf(top).getNextStartedActivity();
                    open(next.intent, next.requestCode);
                } else if (top.isFinishing() && stack.size() > 1) {
                    ActivityController<? extends Activity> done = stack.pop();
                    if (forResult.remove(done.get())) {
                        shadowOf(stack.peek().get()).receiveResult(done.get().getIntent(),
                                shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    done.pause().stop().destroy();
                    stack.peek().resume();
                } else {
                    break;
                }
            }
            print(stack.peek().get());
        }

        /** Where a step looks for a view: an open popup, an open dialog, then the screen. */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                roots.add(popup.getContentView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            roots.add(stack.peek().get().getWindow().getDecorView());
            return roots;
        }

        private View find(String id) {
            Activity top = stack.peek().get();
            int res = top.getResources().getIdentifier(id, "id", top.getPackageName());
            for (View root : roots()) {
                View v = first(root, view -> view.getId() == res);
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no view " + id + " on the screen");
        }

        /** The first view that shows, at v or under it, that matches (not one of a hidden tab), or null. */
        private static View first(View v, Predicate<View> match) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (match.test(v)) {
                return v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** The pager that the view is or holds (a banner holds one), or null. */
        private static ViewPager pager(View v) {
            return (ViewPager) first(v, view -> view instanceof ViewPager);
        }

        /** Taps (or long-presses) what shows the text: a row of a list as an item click, else the nearest clickable view. */
        private void tap(String text, boolean hold) {
            for (View root : roots()) {
                ArrayList<View> found = new ArrayList<>();
                root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // a view that shows just this text goes before those that show it among more
                found.sort(Comparator.comparing(v -> !(v instanceof TextView && text.contentEquals(((TextView) v).getText()))));
                for (View v : found) {
                    for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                        if (hold && c.isLongClickable()) {
                            c.performLongClick();
                            return;
                        } else if (!hold && c.isClickable()) {
                            c.performClick();
                            return;
                        }
                        if (c.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) c.getParent();
                            int position = list.getPositionForView(c);
                            if (hold) {
                                list.getOnItemLongClickListener().onItemLongClick(list, c, position, list.getItemIdAtPosition(position));
                            } else {
                                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                            }
                            return;
                        }
                    }
                }
            }
            throw new IllegalArgumentException("no \"" + text + "\" on the screen");
        }

        private static void settle() throws InterruptedException {
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private void print(Activity shown) {
            System.out.println("Screen: " + shown.getClass().getName());
            for (View root : roots()) {
                if (root != shown.getWindow().getDecorView()) {
                    System.out.println("  [over it]");
                }
                for (String text : texts(root)) {
                    System.out.println("  " + text);
                }
                pages(root);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                Toast toast = ShadowToast.getLatestToast();
                System.out.println("  [tip] " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
            }
        }

        /** Says which page of how many a pager shows (pages show pictures) and how many rows a list holds; prints the HTML a web view loaded (nothing draws it here). */
        private static void pages(View v) {
            if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
                ViewPager pager = (ViewPager) v;
                System.out.println("  [page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + "]");
            } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
                System.out.println("  [web page] " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
            } else if (v instanceof ListView && v.getVisibility() == View.VISIBLE && ((ListView) v).getAdapter() != null) {
                ListView list = (ListView) v; // the rows printed are those on the screen; a list holds more
                System.out.println("  [list of " + (list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) + " rows]");
            } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    pages(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
