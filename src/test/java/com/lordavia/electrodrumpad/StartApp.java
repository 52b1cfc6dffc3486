/*
 * Starts from the launcher intent, runs the splash until it asks for its next activity, then
 * builds that activity from the same intent, and saves a PNG after each one. The wait loop sleeps
 * 50 ms of real time so background work can run, then advances the looper clock by 200 ms. It
 * gives up after 300 rounds: about 15 s of real time and 60 s of looper time. Native graphics mode
 * makes draw() produce real pixels. At xhdpi (2x) the 360x640 dp qualifiers give a 720x1280 pixel
 * window.
 */
package com.lordavia.electrodrumpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lordavia.electrodrumpad.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, not a test (the test run leaves it out): launches the splash from the launcher
 * intent under Robolectric, lets it load the sounds and run its timers until it opens the pad
 * screen, and writes a PNG of each screen. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the splash through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        capture(splash, "splash");
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity() removes the intent it returns, and the loop stops at the
            // first one.
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the splash did not open the pad screen");
        // Whatever activity the splash started is built from its own intent, extras included.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        capture(main, "main");
    }

    private static void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must have been laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target/ in the working directory; if that directory is missing, the stream
        // fails to open.
        File file = new File(System.getProperty("user.dir"), "target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
