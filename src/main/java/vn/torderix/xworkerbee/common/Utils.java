package vn.torderix.xworkerbee.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.model.NotificationReminder;

/**
 * Small helpers shared by the activities, the fragments and the receivers.
 */
public class Utils {

    /**
     * Keeps the layout at the size it was drawn for: a system font scale above 1.0 is brought
     * back to 1.0.
     */
    public static void adjustFontScale(Configuration configuration, Context context) {
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Sends one line to the server log. It does not wait for the network check and ignores the
     * reply.
     */
    public static void addLog(Context context, String userId, byte type, String message, String description) {
        RequestManager.getRequestManagerInstanceNotCheckNetwork()
                .create(RequestInterface.class)
                .insetLog(userId, Build.MODEL, "Android " + Build.VERSION.RELEASE, type, message, description)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    public static void showMessage(String message) {
        Toast.makeText(CCApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Puts the count into the layer layerId of the icon, reusing the badge already there.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int layerId, String count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(layerId);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(layerId, badge);
    }

    public static boolean notNullAndEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNotNullOrEmptyText(TextView textView) {
        return textView.getText().length() > 0;
    }

    /**
     * Returns 0 when the date does not match the format.
     */
    public static long getMilliSecondsFromString(String date, String format) {
        try {
            return new SimpleDateFormat(format).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Sets an alarm at the reminder's time that hands the reminder, as JSON, to
     * NotificationPublisher. A new reminder replaces the one already set.
     */
    public static void setNotificationScheduler(Context context, NotificationReminder reminder) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(Constant.NOTIFICATION, reminder.toString());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getTime(), pendingIntent);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Day code sent to the server, numbered like Calendar.DAY_OF_WEEK: "Sun" is "1", "Mon" is
     * "2", ..., "Sat" is "7".
     */
    public static String convertMaThu(String day) {
        switch (day) {
            case "Sun":
                return "1";
            case "Mon":
                return "2";
            case "Tue":
                return "3";
            case "Wed":
                return "4";
            case "Thu":
                return "5";
            case "Fri":
                return "6";
            case "Sat":
                return "7";
            default:
                return "";
        }
    }

    public static boolean isMockLocation(Context context, Location location) {
        return location.isFromMockProvider();
    }
}
