/*
 * Runs the app's launcher activity in Robolectric with native graphics, then follows up to ten
 * screens in a row. Each activity is set up and the main looper is driven until that activity
 * starts another one; then its decor view is drawn to a numbered PNG. The stub API server starts
 * once before the class and hands its base URL over through a system property. start stops the
 * server in its finally block, even when a screen fails.
 */
package com.valtevo.lostoncampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app's launcher activity under Robolectric against stubs/server,
 * follows the activities the app starts and writes a PNG of each screen reached to target/screens/.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Shared by startServer and start: it is created before the app launches and stopped only when
     * the walk ends.
     */
    private static server.ApiServer api;

    /** Before the app starts, as it reads the server's address when it starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so runs never clash over a fixed number.
        api = server.ApiServer.start(0);
        System.setProperty("lostoncampus.api", api.baseUrl());
    }

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The walk ends when no activity is started within the wait or after the tenth screen,
            // so a screen that never moves on ends the run instead of hanging it.
            for (int n = 1; next != null && n <= 10; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // The snapshot comes after the wait, so the screen has had up to ten seconds of
                // looper time to show what it loaded.
                next = waitForNextActivity(activity, 10_000);
                // The third screen of an activity named X becomes "03-X.png"; the two-digit number
                // keeps the files in visit order.
                File png = new File(screens, String.format("%02d-%s.png", n, type.getSimpleName()));
                snapshot(activity.getWindow().getDecorView(), png);
                System.out.println("Screen " + n + ": " + type.getSimpleName() + " -> " + png);
            }
        } finally {
            api.stop();
        }
    }

    /** Runs the main looper while the app works in the background, until it starts an activity. */
    private static Intent waitForNextActivity(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main thread, such as results posted by background work;
            // without it those callbacks would never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // Leaves real time for background threads, such as HTTP calls to the stub server,
            // before the next check.
            Thread.sleep(50);
        }
        // A null here ends the loop in start.
        return null;
    }

    private static void snapshot(View view, File png) throws Exception {
        // Under the w360dp-h640dp-xhdpi qualifiers the screen is 720 by 1280 pixels, because xhdpi
        // doubles each dp; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
