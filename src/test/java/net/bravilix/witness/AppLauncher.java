/*
 * One JUnit method drives the app under Robolectric: it builds the launcher activity from a
 * launcher intent, advances the paused main looper, follows the activity the splash started, then
 * taps each bottom tab in turn. show renders a window's view tree into a fixed-size bitmap, writes
 * it as a PNG and prints one line per screen.
 */
package net.bravilix.witness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the run command (README): starts the app as a launcher does, with Robolectric
 * standing in for the device, prints each screen it reaches and saves a picture of it under target/.
 * Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.bravilix.witness", "net.bravilix.witness.ui.activity.SplashActivity");
        // The activity class is loaded by name from the intent, and setup() takes it through
        // create, start and resume.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        show(splash, "splash");
        // In paused looper mode posted work runs only when the test idles the looper; advancing
        // 2.1 s lets tasks due in that span run before the next started activity is read, which is
        // null if none was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitFor(3000);
        String[] tabs = { "map", "activity", "messages", "profile" };
        int[] indicators = { R.id.map_indicator, R.id.activity_indicator, R.id.messages_indicator, R.id.profile_indicator };
        for (int i = 0; i < tabs.length; i++) {
            // Indicators and names share indexes, so tab i is clicked and then saved under
            // tabs[i].
            home.findViewById(indicators[i]).performClick();
            waitFor(1000);
            show(home, tabs[i]);
        }
    }

    private static void waitFor(long ms) throws InterruptedException {
        // Rounds up to whole 100 ms steps, so 3000 gives 30 steps and 250 gives 3; each step moves
        // the looper clock and also sleeps in real time so background threads can progress.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        // The decor view is measured and laid out by hand at exactly 720 x 1280, so every picture
        // has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + ": " + activity.getClass().getName() + " -> " + file);
    }
}
