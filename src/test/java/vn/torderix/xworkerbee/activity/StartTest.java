/*
 * Checks that starting the main screen with no user signed in sends the app straight to the login
 * screen. The test never calls signIn, so nothing is stored.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torderix.xworkerbee.AppTestBase;

public class StartTest extends AppTestBase {

    @Test
    public void withoutStoredUserTheLauncherOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The main screen must also be finishing, so it does not stay on the back stack under the
        // login screen.
        assertTrue(main.isFinishing());
    }
}
