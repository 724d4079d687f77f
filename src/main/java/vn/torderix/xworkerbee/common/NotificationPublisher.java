/*
 * Receives a reminder serialized into the intent extra and posts it as a system notification when
 * it is complete and still current. It then asks the server for the following reminder and
 * schedules that one through Utils.setNotificationScheduler, so each delivery sets up the next. If
 * the request fails, the same reminder is marked failedLoad and rescheduled five minutes later.
 * That retry only fetches again and does not show the reminder a second time.
 */
package vn.torderix.xworkerbee.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.model.NotificationReminder;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra(Constant.NOTIFICATION);

        if (stringExtra != null) {
            NotificationReminder notification = NotificationReminder.fromString(stringExtra);

            if (notification != null) {
                // A reminder is shown only when title and content are non-empty and its time is
                // less than one minute in the past. For a reminder at time t received at t+45s, t
                // > t-15s, so it shows. Received at t+90s, t > t+30s is false, so it is skipped.
                if (!notification.failedLoad && Utils.notNullAndEmpty(notification.getTitle()) && Utils.notNullAndEmpty(notification.getContent())
                        && notification.getTime() > System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)) {
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Constant.CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_bee)
                            .setContentTitle(notification.getTitle())
                            .setContentText(notification.getContent())
                            .setSound(defaultSoundUri)
                            .setLights(-23296, 800, 800)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // Because the id is fixed, a new reminder replaces one that is still displayed
                    // instead of adding another.
                    notificationManager.notify(101, mBuilder.build());
                }

                // This runs even when nothing was shown, so the chain continues past stale,
                // incomplete or retry reminders.
                getNextNotificationReminder(context, notification);
            }
        }
    }

    private void getNextNotificationReminder(final Context context, final NotificationReminder oldNotificationReminder) {
        Call<NotificationReminder> callNotificationReminder = Network.getInstance().createServiceWithoutCheckNetwork(RequestInterface.class).
                getNextNotificationReminder(AppSettings.getInstance().getUserId(), oldNotificationReminder.getHour(),
                        oldNotificationReminder.getCate(), oldNotificationReminder.getIdCa());

        Network.getInstance().request(callNotificationReminder, new NetworkResponse<NotificationReminder>() {
            @Override
            public void onSuccess(NotificationReminder response) {
                if (response != null) {
                    // The server's hour string, in dd/MM/yyyy HH:mm format, becomes the
                    // epoch-millisecond time at which the next reminder is scheduled.
                    long millisecondsFromString = Utils.getMilliSecondsFromString(response.getHour(), "dd/MM/yyyy HH:mm");

                    response.setTime(millisecondsFromString);

                    Utils.setNotificationScheduler(context, response);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Setting failedLoad makes the retry broadcast skip the display check above and go
                // straight to fetching again.
                oldNotificationReminder.failedLoad = true;
                oldNotificationReminder.setTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5));
                Utils.setNotificationScheduler(context, oldNotificationReminder);
            }
        });
    }
}
