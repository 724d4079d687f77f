/*
 * Collects shared numeric result codes, flag values, server paths and fixed keys in static fields.
 * Most fields are not final, so any code can reassign them at runtime. Only IMAGE_PATH,
 * RC_APP_UPDATE, NOTIFICATION and CHANNEL_ID are constants.
 */
package vn.torderix.xworkerbee.common;

public class Constant {

    /**
     * Success and failure pairs use 1 and 0. Different groups reuse the same numbers, so a code
     * only has meaning within its group.
     */
    public static int KEY_CHECK_IN_RESULT_SUCCESS = 1;
    public static int KEY_CHECK_IN_RESULT_FAIL = 0;

    public static int KEY_CHECK_OUT_RESULT_SUCCESS = 1;
    public static int KEY_CHECK_OUT_RESULT_FAIL = 0;

    public static int KEY_VERIFY_NEED_CHECK_IN = 1;
    public static int KEY_VERIFY_NO_NEED_CHECK_IN = 2;
    public static int KEY_VERIFY_NEED_CHECK_OUT = 3;
    public static int KEY_VERIFY_NO_NEED_CHECK_OUT = 4;
    public static int KEY_VERIFY_NOT_YET_SCHEDULE = 5;

    public static int KEY_DAY_OFF_SUCCESS = 1;
    public static int KEY_DAY_OFF_FAIL = 0;
    public static int KEY_DAY_OFF_HAVED_SEND_REQUEST = 2;

    public static int KEY_CHANGE_PASSWORD_SUCCESS = 1;
    public static int KEY_CHANGE_PASSWORD_FAIL = 0;

    public static int USER_STATUS_BLOCK = 1;
    public static int USER_STATUS_EXPIRE = 0;

    static public String FTP_PATH_CHECK_IN = "/mobile_picture_checkin";
    static public String FTP_PATH_CHECK_OUT = "/mobile_picture_checkout";

    static public String FTP_URL = "";
    static public String FTP_USER = "";
    static public String FTP_PASS = "";

    /**
     * AppSettings.setCheckRadius stores true only for a value equal to CHECK_RADIUS.
     */
    static public int CHECK_RADIUS = 1;
    static public int NOT_CHECK_RADIUS = 0;

    public static final String IMAGE_PATH = "IMG_DATA";

    public static final int RC_APP_UPDATE = 1000;

    public static byte LOG_ERROR = 1;
    public static byte LOG_ACTION = 0;

    public static String URL_BASE = "https://api.timekeeping.example/api/";
    public static final String NOTIFICATION = "notification";
    public static final String CHANNEL_ID = "channelId";
    public static int RESPONSE_CODE_ERROR_URL_TOO_LONG = 414;
}
