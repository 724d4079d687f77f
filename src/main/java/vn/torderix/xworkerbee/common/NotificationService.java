/*
 * OneSignal extender that displays each incoming push with an accent color and stores it in the
 * local table as not yet viewed. It then sets the app's notification flag and broadcasts
 * RECEIVED_NOTIFICATION_ACTION to any registered receivers.
 */
package vn.torderix.xworkerbee.common;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

import vn.torderix.xworkerbee.model.NotificationModel;

public class NotificationService extends NotificationExtenderService {
    private static final String TAG = "NotificationService";
    public static final String RECEIVED_NOTIFICATION_ACTION = "vn.torderix.xworkerbee.RECEIVED_NOTIFICATION";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        // The hex string is parsed with BigInteger because its value exceeds the int range.
        // intValue keeps the low 32 bits, giving a negative int with the same ARGB bits.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the notification accent color.
                return builder.setColor(new BigInteger("FFFB9300", 16).intValue());
            }
        };

        // The push is displayed here with the override. Returning true below tells OneSignal it
        // was handled, so OneSignal does not display a second copy.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);

        // The payload's notificationID becomes the row's primary key, so a push that arrives again
        // with the same id adds no second row.
        NotificationModel notif = new NotificationModel();
        notif.setId(receivedResult.payload.notificationID);
        notif.setTitle(receivedResult.payload.title);
        notif.setContent(receivedResult.payload.body);
        notif.setViewed(false);

        DBManager.getInstance().addNotification(notif);

        AppSettings.getInstance().setNotificationFlag(true);

        sendBroadcast(new Intent(RECEIVED_NOTIFICATION_ACTION));

        return true;
    }
}
