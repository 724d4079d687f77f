/*
 * Stand-in for the OneSignal 3.x push SDK: the entry point. There is no push server here.
 * init() gives the device a player id (a random UUID kept in the app's SharedPreferences
 * "onesignal_standin", key "player_id", so it stays the same across runs); idsAvailable()
 * hands that id to the handler on the main looper, with a null registration id.
 * Pushes arrive through NotificationExtenderService (see that file for the intent extras).
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String PREFS = "onesignal_standin";
    private static final String KEY_PLAYER_ID = "player_id";

    private static Context appContext;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Answers on the main looper; does nothing before init(). */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        if (appContext == null || handler == null) {
            return;
        }
        final String playerId = playerId(appContext);
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(playerId, null));
    }

    private static String playerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PLAYER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PLAYER_ID, id).apply();
        }
        return id;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /** Accepted and ignored: a push is always shown as a notification. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** Accepted and ignored: there is no subscription to drop. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            playerId(appContext);
        }
    }
}
