/*
 * Tests how the app handles losing its connection, which is set through Robolectric's
 * ConnectivityManager. online changes the active network and advances the main looper by 1.1 s, so
 * the app's once-a-second check runs at least once. One test expects a NetworkDialog while offline
 * that hides when the connection returns. The other expects calls made while offline to open
 * NetworkActivity exactly once, and the screen to stay open while retry lookups fail.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.CCApplication;
import vn.torderix.xworkerbee.fragment.NetworkDialog;

public class NetworkTest extends AppTestBase {
    private final ConnectivityManager cm = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Sets the connection, then lets the application's once-a-second watch see it. */
    private void online(NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        // 1100 ms rather than 1000 leaves room for a check that fires slightly late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void fullScreenDialogShowsWhileOfflineAndHidesWhenBack() {
        signIn("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Keeps the default network so online(wifi) can restore it later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        online(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkDialog);
        assertTrue(dialog.isShowing());

        online(wifi);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineCallsOpenTheNetworkScreenOnceAndItStaysWhileLookupsFail() {
        signIn("1");
        online(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent networkScreen = null;
        // Takes every started intent from the queue; a second NetworkActivity start fails the
        // "opened once" assert.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NetworkActivity.class.getName())) {
                assertEquals("opened once", null, networkScreen);
                networkScreen = i;
            }
        }
        assertTrue(CCApplication.getInstance().isCheckNetworkVisible());

        NetworkActivity screen = Robolectric.buildActivity(NetworkActivity.class, networkScreen).setup().get();
        View tryAgain = screen.findViewById(R.id.activity_network_tourch_try_again);
        // A still animation that never runs: only the app's shake can take its place.
        Animation still = new AlphaAnimation(1, 1);
        // A start time this far ahead keeps the animation from ever running, and halving
        // Long.MAX_VALUE keeps start time plus duration from overflowing.
        still.setStartTime(Long.MAX_VALUE / 2);
        tryAgain.setAnimation(still);
        tryAgain.performClick();
        // The lookup fails (no network here) and shakes the button instead of closing the screen.
        waitUntil(() -> tryAgain.getAnimation() != still);
        assertFalse(screen.isFinishing());
        assertTrue(CCApplication.getInstance().isCheckNetworkVisible());
    }
}
