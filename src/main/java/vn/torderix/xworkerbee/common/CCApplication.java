/*
 * Publishes itself as a static singleton, sends any uncaught exception to an e-mail compose
 * intent, sets up OneSignal push handling and polls connectivity. onCreate() stores the instance
 * first, before anything that might call getInstance(). A main-thread Handler re-posts one
 * runnable every second, and it writes the current connected state into networkStateLiveData for
 * observers. The two boolean flags are in-memory state, reset to false and true on each process
 * start.
 */
package vn.torderix.xworkerbee.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.onesignal.OneSignal;

public class CCApplication extends Application {
    private final String TAG = CCApplication.class.getSimpleName();
    private boolean isCheckNetworkVisible = false;
    private boolean isExistMainActivity = true;
    private static ConnectivityManager cm;

    public boolean isCheckNetworkVisible() {
        return isCheckNetworkVisible;
    }

    public void setCheckNetworkVisible(boolean checkNetworkVisible) {
        isCheckNetworkVisible = checkNetworkVisible;
    }

    public boolean isExistMainActivity() {
        return isExistMainActivity;
    }

    public void setExistMainActivity(boolean existMainActivity) {
        isExistMainActivity = existMainActivity;
    }

    public MutableLiveData networkStateLiveData = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This handler replaces the default for every thread in the process and does not pass the
        // exception on to any earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
        // Shows pushes as notifications even while the app is in the foreground, and unsubscribes
        // the device when notifications are disabled.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        final Handler handler = new Handler();

        /**
         * monitoring network connecting
         */

        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkStateLiveData.postValue(isNetworkConnected(getApplicationContext()));
                    // Re-posting itself keeps the one-second poll running for the life of the
                    // process; the first check comes one second after start.
                    handler.postDelayed(this, 1000);
                }
            },
            1000);
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        final String stack = Log.getStackTraceString(e);
        final String message = e.getMessage();

        // open an e-mail composer with the crash details
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"myemail@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "MyApp Crash log file");
        intent.putExtra(Intent.EXTRA_TEXT, stack);
        intent.putExtra(Intent.EXTRA_CONTENT_ANNOTATIONS, message);
        // Needed because the activity starts from an Application context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    static boolean isNetworkConnected(Context context) {
        cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports itself connected; a missing
        // ConnectivityManager counts as offline.
        return cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns null until onCreate() has run.
     */
    public static synchronized CCApplication getInstance() {
        return instance;
    }

    private static CCApplication instance;
}
