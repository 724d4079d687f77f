package vn.torderix.xworkerbee.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import okhttp3.OkHttpClient;
import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.model.NotificationReminder;

public class NotificationPublisherTest extends AppTestBase {

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The reminder the next alarm hands to NotificationPublisher, or null without an alarm. */
    private static NotificationReminder scheduled(Context context) {
        ScheduledAlarm alarm = shadowOf(alarms(context)).peekNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());
        NotificationReminder reminder = NotificationReminder.fromString(intent.getStringExtra("notification"));
        assertEquals(reminder.getTime().longValue(), alarm.getTriggerAtMs());
        return reminder;
    }

    private static void fire(Context context) throws PendingIntent.CanceledException {
        PendingIntent operation = shadowOf(alarms(context)).peekNextScheduledAlarm().operation;
        alarms(context).cancel(operation);
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenSchedulesTheNextReminderAndThePublisherShowsItAndChains() throws Exception {
        signIn("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> scheduled(main) != null);
        NotificationReminder first = scheduled(main);
        assertEquals(Utils.getMilliSecondsFromString(first.getHour(), "dd/MM/yyyy HH:mm"), first.getTime().longValue());
        assertTrue(first.getTime() > System.currentTimeMillis());
        assertEquals(first, AppSettings.getInstance().getNotificationReminder());

        // The same reminder again is not scheduled twice.
        alarms(main).cancel(shadowOf(alarms(main)).peekNextScheduledAlarm().operation);
        controller.pause().resume();
        OkHttpClient client = (OkHttpClient) RequestManager.getRequestManagerInstance(main).callFactory();
        waitUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scheduled(main));

        // The alarm shows the reminder and schedules the one after it.
        Utils.setNotificationScheduler(main, first);
        fire(main);
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101);
        assertEquals(first.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(first.getContent(), shown.extras.getString(Notification.EXTRA_TEXT));
        waitUntil(() -> scheduled(main) != null);
        NotificationReminder next = scheduled(main);
        assertTrue(next.getTime() > first.getTime());
        assertNotEquals(first, next);

        // Without the server the same reminder is tried again five minutes later.
        server.stop();
        long before = System.currentTimeMillis();
        fire(main);
        waitUntil(() -> scheduled(main) != null);
        NotificationReminder retry = scheduled(main);
        assertEquals(next, retry);
        assertTrue(retry.failedLoad);
        assertTrue(retry.getTime() >= before + 5 * 60_000 && retry.getTime() <= System.currentTimeMillis() + 5 * 60_000);
    }
}
