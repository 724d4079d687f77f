package vn.torderix.xworkerbee.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.fragment.NotificationFragmentTest;
import vn.torderix.xworkerbee.model.NotificationModel;

public class NotificationServiceTest extends AppTestBase {

    @Test
    public void pushIsShownStoredFlaggedAndRecountedByTheMainScreen() {
        signIn("1");
        AppSettings.getInstance().setNotificationFlag(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "2".equals(NotificationFragmentTest.badge(main)));

        JsonObject onServer = new JsonObject();
        onServer.addProperty("id", "push-42");
        onServer.addProperty("userId", "1");
        onServer.addProperty("title", "10/03/2024");
        onServer.addProperty("contents", "Đổi ca");
        onServer.addProperty("isRead", 0);
        server.data().getAsJsonArray("notifications").add(onServer);
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, NotificationService.class)
                .putExtra("notificationID", "push-42").putExtra("title", "Ca làm").putExtra("body", "Đổi ca");
        Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ca làm", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Đổi ca", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        boolean stored = false;
        for (NotificationModel n : DBManager.getInstance().getNotificationNotYetView()) {
            stored |= "push-42".equals(n.getId()) && "Ca làm".equals(n.getTitle()) && "Đổi ca".equals(n.getContent());
        }
        assertTrue(stored);
        assertTrue(AppSettings.getInstance().isNotificationFlag());
        waitUntil(() -> "3".equals(NotificationFragmentTest.badge(main)));
    }
}
