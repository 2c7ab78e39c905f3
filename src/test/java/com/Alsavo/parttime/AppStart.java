package com.Alsavo.parttime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the stub backend on this machine, then the app's LAUNCHER activity under
 * Robolectric (its host here), following the screens it opens; prints the texts of the screen shown
 * and writes a PNG of it under target/.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        StubServer backend = StubServer.start(Integer.getInteger("stub.port", 8090));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run extends AppTestBase {
        @Override
        public void startBackend() {
        }

        @Test
        public void start() throws Exception {
            Activity shown = launch();
            // -Dclicks=id1,id2: clicks those views in turn, as a user would, and follows the screens opened;
            // "relaunch" opens the app again (its preferences kept)
            for (String id : System.getProperty("clicks", "").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                if (id.equals("relaunch")) {
                    System.out.println("Relaunch");
                    shown = launch();
                    continue;
                }
                View v = shown.findViewById(shown.getResources().getIdentifier(id, "id", shown.getPackageName()));
                System.out.println("Click: " + id);
                v.performClick();
                settle();
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next != null) {
                    shown = open(next);
                    settle();
                }
                print(shown);
            }
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // a first drawing starts the images' fade-in (ImageLoader, 500 ms); the picture is taken once it has run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("shot.dir", "target"), "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        /** Starts the LAUNCHER activity and follows the screens that the app opens by itself (the guide skipped after the first launch). */
        private static Activity launch() throws Exception {
            Activity shown = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
            Intent next;
            while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
                shown = open(next);
            }
            settle();
            print(shown);
            return shown;
        }

        private static Activity open(Intent intent) throws ClassNotFoundException {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }

        private static void settle() throws InterruptedException {
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static void print(Activity shown) {
            System.out.println("Screen: " + shown.getClass().getName());
            for (String text : texts(shown.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            pagers(shown.getWindow().getDecorView());
        }

        /** Pages show pictures, not texts: says which page of how many a pager shows. */
        private static void pagers(View v) {
            if (v instanceof android.support.v4.view.ViewPager && ((android.support.v4.view.ViewPager) v).getAdapter() != null) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
                System.out.println("  [page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + "]");
            } else if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    pagers(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
