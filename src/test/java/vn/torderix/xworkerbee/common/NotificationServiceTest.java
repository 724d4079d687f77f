/*
 * Checks how an incoming push is handled. The service, started with id, title and body extras,
 * must post exactly one notification, store the message unread in the database and raise the
 * settings notification flag. Once the server also lists the item, the main screen's badge must
 * then go from 2 to 3.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.fragment.NotificationFragmentTest;
import vn.torderix.xworkerbee.model.NotificationModel;

public class NotificationServiceTest extends AppTestBase {

    @Test
    public void pushIsShownStoredFlaggedAndRecountedByTheMainScreen() {
        signIn("1");
        // Cleared first, so the later assertion proves it was the push that set the flag.
        AppSettings.getInstance().setNotificationFlag(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the push, the server data gives this user two notifications, shown on the badge.
        waitUntil(() -> "2".equals(NotificationFragmentTest.badge(main)));

        // Added to the server's data too, so the main screen's recount can reach three.
        server.data().getAsJsonArray("notifications").add(JsonParser.parseString(
                "{\"id\":\"42\",\"userId\":\"1\",\"title\":\"10/03/2024\",\"contents\":\"Đổi ca\",\"isRead\":0}"));
        Intent push = new Intent(main, NotificationService.class)
                .putExtra("notificationID", "42").putExtra("title", "Ca làm").putExtra("body", "Đổi ca");
        // Starts the service directly with the same extras a push delivers, running its start
        // handling once.
        Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ca làm", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Đổi ca", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        boolean stored = false;
        for (NotificationModel n : DBManager.getInstance().getNotificationNotYetView()) {
            // |= keeps the result true once any unread row matches id, title and content, so other
            // unread rows do not affect it.
            stored |= "42".equals(n.getId()) && "Ca làm".equals(n.getTitle()) && "Đổi ca".equals(n.getContent());
        }
        assertTrue(stored);
        assertTrue(AppSettings.getInstance().isNotificationFlag());
        waitUntil(() -> "3".equals(NotificationFragmentTest.badge(main)));
    }
}
