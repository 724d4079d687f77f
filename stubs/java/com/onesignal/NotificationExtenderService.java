/*
 * Stand-in for the OneSignal 3.x push SDK: the service a received push is handed to.
 *
 * A push is delivered by starting the app's subclass (declared in its manifest) with the
 * payload as String extras:
 *   "notificationID"  -> payload.notificationID
 *   "title"           -> payload.title
 *   "body"            -> payload.body
 * e.g. context.startService(new Intent(context, NotificationService.class)
 *          .putExtra("notificationID", "42").putExtra("title", "Hi").putExtra("body", "Text"));
 * onStartCommand builds the OSNotificationReceivedResult, calls onNotificationProcessing on
 * the main thread, then stops the service. displayNotification (callable from inside
 * onNotificationProcessing) posts the push as a notification on the channel "push".
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationExtenderService extends Service {

    public static final String EXTRA_NOTIFICATION_ID = "notificationID";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    private static final String CHANNEL_ID = "push";
    // Starts at a random point above the app's own notification ids, so ids differ across runs.
    private static final AtomicInteger nextId = new AtomicInteger(1000 + new Random().nextInt(1000000));

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationPayload current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationPayload payload = new OSNotificationPayload();
            payload.notificationID = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            payload.title = intent.getStringExtra(EXTRA_TITLE);
            payload.body = intent.getStringExtra(EXTRA_BODY);
            current = payload;
            try {
                onNotificationProcessing(new OSNotificationReceivedResult(payload));
            } finally {
                current = null;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Shows the push being processed; returns the new notification id. */
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationPayload payload = current != null ? current : new OSNotificationPayload();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        int icon = getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        int id = nextId.incrementAndGet();
        NotificationManagerCompat.from(this).notify(id, builder.build());
        return new OSNotificationDisplayedResult(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
