/*
 * Starts a local TimekeepingServer on a free port, points the app's base URL at it, then launches
 * the manifest's launcher activity under Robolectric and moves through each screen it opens. When
 * start.account is set, it fills and submits the login form and follows again. follow moves the
 * main looper forward and switches to each newly started activity. print lists the visible texts
 * of the final screen, and its decor view is drawn into a PNG. The finally block stops the server
 * whether or not the run succeeds.
 */
package vn.torderix.xworkerbee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import timekeeping.server.TimekeepingServer;
import vn.torderix.xworkerbee.common.Constant;

/**
 * The start: runs the server stand-in and the app under Robolectric from its manifest's launcher
 * activity, follows the screens it opens, prints what the last one shows and saves it as
 * target/start.png. With -Dstart.account, -Dstart.user and -Dstart.password it logs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, and the base URL is set before any activity
        // is built, so the screens' first calls already reach this server.
        TimekeepingServer server = TimekeepingServer.start(0);
        Constant.URL_BASE = server.baseUrl();
        try {
            // Robolectric's device has no id of its own: give it one, as a phone has.
            Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
            // The launcher is looked up from the manifest rather than named in code;
            // resolveActivity returns null when no activity matches MAIN/LAUNCHER for this
            // package, so the app must declare one.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            Activity activity = follow(Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get());

            // The user and password properties default to empty strings, so only the account is
            // needed to attempt a login; the click's outcome is followed the same way as the
            // launch.
            String account = System.getProperty("start.account");
            if (account != null) {
                ((EditText) activity.findViewById(R.id.etUserCode)).setText(account);
                ((EditText) activity.findViewById(R.id.etUsername)).setText(System.getProperty("start.user", ""));
                ((EditText) activity.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.btnLogin).performClick();
                activity = follow(activity);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "");
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the screen must have gone
            // through layout; a zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if no
            // target folder exists there; the quality of 100 has no effect on lossless PNG.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Lets the server answer, then moves to each activity the current one starts. */
    private static Activity follow(Activity activity) throws InterruptedException {
        // Each round sleeps 100 ms of real time so the server threads can answer, then advances
        // the paused main looper by 500 ms. A switch to a new screen resets the counter, so the
        // loop ends only after 20 rounds in a row with no new screen, about 2 s of real sleep.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are passed over and do not count
            // as a screen change.
            if (next != null && next.getComponent() != null) {
                try {
                    // The new activity is built from the recorded intent so that it receives its
                    // extras; the previous activity is left as it was.
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    i = 0;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return activity;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView shows its hint instead; nothing is printed when both are empty.
            // Each nested level adds two spaces, so a direct child of the decor view prints with
            // two.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
