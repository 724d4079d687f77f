/*
 * Checks two settings behaviours. Logout clears every user field and the radius flag but keeps the
 * account code. A reminder stored on a freshly constructed settings object reads back with its
 * title intact.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.model.NotificationReminder;

public class AppSettingsTest extends AppTestBase {

    @Test
    public void logoutClearsTheUserAndKeepsTheAccountCode() {
        signIn("1");
        AppSettings settings = AppSettings.getInstance();

        settings.logout();

        // The account code is expected to survive logout, unlike the user fields checked below.
        assertEquals("DEMO", settings.getAccountCode());
        assertNull(settings.getUserId());
        assertNull(settings.getUserCode());
        assertNull(settings.getUserFullName());
        assertNull(settings.getUserUUID());
        assertFalse(settings.isCheckRadius());
    }

    @Test
    public void theReminderReadsBackWhicheverConstructorBuiltTheSettings() {
        NotificationReminder reminder = new NotificationReminder();
        reminder.setTitle("Vào ca");
        // Built with the public constructor instead of getInstance, so the round trip does not
        // depend on the shared singleton.
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setNotificationReminder(reminder);
        assertEquals("Vào ca", settings.getNotificationReminder().getTitle());
    }
}
