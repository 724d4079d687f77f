/*
 * Drives the reminder chain end to end. The main screen schedules the next reminder as an alarm
 * aimed at NotificationPublisher. When fired, the publisher posts the notification and schedules
 * the following one. With the server gone, it schedules the same reminder again about five minutes
 * out, with failedLoad set. scheduled() turns the pending alarm back into a reminder, and fire()
 * plays that alarm by hand.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.*;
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

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.model.NotificationReminder;

public class NotificationPublisherTest extends AppTestBase {

    /**
     * Must be set before scheduled() or fire() runs, since both read this manager's shadow.
     */
    private AlarmManager alarms;

    /** The reminder the next alarm hands to NotificationPublisher, or null without an alarm. */
    private NotificationReminder scheduled() {
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());
        NotificationReminder reminder = NotificationReminder.fromString(intent.getStringExtra("notification"));
        // The alarm's trigger time must equal the reminder's own time field, so the time the
        // reminder carries is the one actually scheduled.
        assertEquals(reminder.getTime().longValue(), alarm.getTriggerAtMs());
        return reminder;
    }

    /** The alarm goes off: its broadcast reaches the manifest's receiver. */
    private void fire() throws PendingIntent.CanceledException {
        PendingIntent operation = shadowOf(alarms).peekNextScheduledAlarm().operation;
        // The alarm is cancelled before it is sent, so any alarm seen afterwards was scheduled by
        // the receiver and not left over.
        alarms.cancel(operation);
        operation.send();
        // The broadcast is delivered on the main looper, so idling it is what actually runs the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenSchedulesTheNextReminderAndThePublisherShowsItAndChains() throws Exception {
        signIn("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        waitUntil(() -> scheduled() != null);
        NotificationReminder first = scheduled();
        // The time field is the reminder's hour string parsed with the dd/MM/yyyy HH:mm pattern
        // into epoch milliseconds, and it must lie in the future.
        assertEquals(Utils.getMilliSecondsFromString(first.getHour(), "dd/MM/yyyy HH:mm"), first.getTime().longValue());
        assertTrue(first.getTime() > System.currentTimeMillis());
        // The scheduled reminder is also kept in settings, which is how the resume below can
        // recognise it as already handled.
        assertEquals(first, AppSettings.getInstance().getNotificationReminder());

        // The stored reminder is not scheduled again.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        controller.pause().resume();
        // Waiting for OkHttp's dispatcher to have no running or queued calls makes sure the
        // resume's fetch has finished before the test concludes that nothing was scheduled.
        Dispatcher calls = ((OkHttpClient) RequestManager.getRequestManagerInstance(main).callFactory()).dispatcher();
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scheduled());

        // Scheduled again by hand, so fire() has an alarm to play.
        Utils.setNotificationScheduler(main, first);
        fire();
        // 101 is the id the publisher posts its notification under.
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101);
        assertEquals(first.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(first.getContent(), shown.extras.getString(Notification.EXTRA_TEXT));
        waitUntil(() -> scheduled() != null);
        NotificationReminder next = scheduled();
        assertTrue(next.getTime() > first.getTime());
        // The chain must move on to a different, later reminder rather than repeat the one just
        // shown.
        assertNotEquals(first, next);

        // Without the server the same reminder is tried again five minutes later.
        server.stop();
        // before marks when the failing fire starts. The retry time must fall between before +
        // 300000 ms and now + 300000 ms, which means five minutes after the failure.
        long before = System.currentTimeMillis();
        fire();
        waitUntil(() -> scheduled() != null);
        NotificationReminder retry = scheduled();
        assertEquals(next, retry);
        assertTrue(retry.failedLoad);
        assertTrue(retry.getTime() >= before + 300_000 && retry.getTime() <= System.currentTimeMillis() + 300_000);
    }
}
