/*
 * Stores user details, location check state, notification settings and a UUID as key-value pairs
 * in one private SharedPreferences file named CC. Every instance works through the static pref and
 * editor fields. Each constructor reopens these through CCApplication.getInstance(), so the
 * application object must exist before first use. Setters write one key and commit it at once,
 * while the remove methods and logout() apply asynchronously. Getters fall back to null, an empty
 * string or false when a key is missing.
 */
package vn.torderix.xworkerbee.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import vn.torderix.xworkerbee.model.NotificationReminder;

public class AppSettings {
    public static final String APP_SETTINGS_NAME = "CC";
    private static final String KEY_USER_CODE = "user_code";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_USER_FULL_NAME = "user_full_name";
    private static final String KEY_USER_JOB_TITLE = "job_title";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_CHECK_RADIUS = "check_radius";
    private static final String KEY_LOCATION_STATUS_MSG = "location_status_msg";
    private static final String KEY_LOCATION_STATUS_IS_VALID = "location_status_is_valid";
    private static final String KEY_USER_COMPANY_NAME = "company_name";
    private static final String KEY_ACCOUNT_CODE = "account_code";
    private static final String KEY_NOTIFICATION_REMINDER = "notification_reminder";
    private static final String KEY_NOTIFICATION_FLAG = "notification_flag";
    private static final String KEY_USER_UUID = "KEY_USER_UUID";
    /**
     * Static, so all instances share one preference handle and one editor. Each new instance
     * overwrites both with objects for the same file.
     */
    private static SharedPreferences pref = null;
    private static SharedPreferences.Editor editor;
    private static AppSettings instance = null;
    /**
     * Only this app can read the file.
     */
    private static int CONST_PRIVATE_MODE = Context.MODE_PRIVATE;
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private Gson gson;


    public AppSettings() {
        pref = CCApplication.getInstance().getSharedPreferences(APP_SETTINGS_NAME, CONST_PRIVATE_MODE);
        editor = pref.edit();
        gson = new Gson();
    }

    public AppSettings(Context context) {
        mContext = context;
        pref = CCApplication.getInstance().getSharedPreferences(APP_SETTINGS_NAME, CONST_PRIVATE_MODE);
        editor = pref.edit();
        gson = new Gson();
    }

    /**
     * Creates the shared instance lazily with double-checked locking on the class. The public
     * constructors can still build extra instances, and these share the same static preference
     * fields.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its success result is
     * ignored here.
     */
    public void setUserId(String userId) {
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    public String getUserId() {
        return pref.getString(KEY_USER_ID, null);
    }

    public void setUserCode(String userCode) {
        editor.putString(KEY_USER_CODE, userCode);
        editor.commit();
    }

    public String getUserCode() {
        return pref.getString(KEY_USER_CODE, null);
    }

    public void setUserFullName(String fullName) {
        editor.putString(KEY_USER_FULL_NAME, fullName);
        editor.commit();
    }

    public String getUserFullName() {
        return pref.getString(KEY_USER_FULL_NAME, null);
    }

    public void setUserAvatar(String userAvatar) {
        editor.putString(KEY_USER_AVATAR, userAvatar);
        editor.commit();
    }

    public String getUserAvatar() {
        return pref.getString(KEY_USER_AVATAR, null);
    }

    public void setUserJobTitle(String userJobTitle) {
        editor.putString(KEY_USER_JOB_TITLE, userJobTitle);
        editor.commit();
    }

    public String getUserJobTitle() {
        return pref.getString(KEY_USER_JOB_TITLE, null);
    }

    /**
     * apply() updates memory at once but writes to disk in the background, unlike the commit() the
     * setters use.
     */
    public void removeUserId() {
        editor.remove(KEY_USER_ID);
        editor.apply();
    }

    public void setUserName(String userName) {
        editor.putString(KEY_USER_NAME, userName);
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(KEY_USER_NAME, null);
    }

    public void removeUserName() {
        editor.remove(KEY_USER_NAME);
        editor.apply();
    }

    /**
     * Removes eleven keys in one batch. The account code, notification reminder and notification
     * flag stay, so they survive a logout.
     */
    public void logout() {
        editor.remove(KEY_USER_CODE);
        editor.remove(KEY_USER_AVATAR);
        editor.remove(KEY_USER_FULL_NAME);
        editor.remove(KEY_USER_JOB_TITLE);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_CHECK_RADIUS);
        editor.remove(KEY_USER_COMPANY_NAME);
        editor.remove(KEY_LOCATION_STATUS_IS_VALID);
        editor.remove(KEY_LOCATION_STATUS_MSG);
        editor.remove(KEY_USER_UUID);
        editor.apply();
    }

    public void setAccountCode(String userCode) {
        editor.putString(KEY_ACCOUNT_CODE, userCode);
        editor.commit();
    }

    /**
     * Unlike the user getters, a missing account code reads as an empty string rather than null.
     */
    public String getAccountCode() {
        return pref.getString(KEY_ACCOUNT_CODE, "");
    }



    public void setCheckRadius(int checkRadius) {
        // Only Constant.CHECK_RADIUS stores true. 0 or any other number stores false.
        editor.putBoolean(KEY_CHECK_RADIUS, checkRadius == Constant.CHECK_RADIUS);
        editor.commit();
    }

    /**
     * False until setCheckRadius has stored a value, and again after logout().
     */
    public boolean isCheckRadius() {
        return pref.getBoolean(KEY_CHECK_RADIUS, false);
    }

    public void setCompanyName(String companyName) {
        editor.putString(KEY_USER_COMPANY_NAME, companyName);
        editor.commit();
    }

    public String getCompanyName() {
        return pref.getString(KEY_USER_COMPANY_NAME, "");
    }

    public void setLocationStatusMsg(String msg) {
        editor.putString(KEY_LOCATION_STATUS_MSG, msg);
        editor.commit();
    }

    public String getLocationStatusMsg() {
        return pref.getString(KEY_LOCATION_STATUS_MSG, "");
    }

    /**
     * Read back by isLocationStatusValid(), which returns false when nothing is stored.
     */
    public void setKeyLocationStatusIsValid(boolean isValid) {
        editor.putBoolean(KEY_LOCATION_STATUS_IS_VALID, isValid);
        editor.commit();
    }

    public boolean isLocationStatusValid() {
        return pref.getBoolean(KEY_LOCATION_STATUS_IS_VALID, false);
    }

    public void setNotificationFlag(boolean flag) {
        editor.putBoolean(KEY_NOTIFICATION_FLAG, flag);
        editor.commit();
    }

    public boolean isNotificationFlag() {
        return pref.getBoolean(KEY_NOTIFICATION_FLAG, false);
    }

    /**
     * The reminder is stored as a Gson JSON string; passing null stores the JSON literal null.
     */
    public void setNotificationReminder(NotificationReminder notificationReminder) {
        String reminder = new Gson().toJson(notificationReminder);
        editor.putString(KEY_NOTIFICATION_REMINDER, reminder);
        editor.commit();
    }

    /**
     * With no stored reminder, the empty default goes to Gson, which returns null for empty input,
     * so callers must handle a null result.
     */
    public NotificationReminder getNotificationReminder() {
        String result = pref.getString(KEY_NOTIFICATION_REMINDER, "");
        return gson.fromJson(result, NotificationReminder.class);
    }

    /**
     * Cleared by logout(), after which getUserUUID() returns null.
     */
    public void setUserUUID(String UUID) {
        editor.putString(KEY_USER_UUID, UUID);
        editor.commit();
    }

    public String getUserUUID() {
        return pref.getString(KEY_USER_UUID, null);
    }

}
