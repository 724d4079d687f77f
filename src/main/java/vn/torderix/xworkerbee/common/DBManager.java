/*
 * Keeps received push notifications in one local SQLite table through a single shared helper,
 * created lazily against the application context. Writers insert one row per notification keyed by
 * its id, and set the viewed flag either for one row or for all rows. Readers build
 * NotificationModel objects by reading the five columns by position, and sort lists with the
 * model's comparator. Each data method opens the database, does one operation and closes it before
 * returning, so no connection is held between calls.
 */
package vn.torderix.xworkerbee.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.torderix.xworkerbee.model.NotificationModel;

public class DBManager extends SQLiteOpenHelper {
    private static final String TABLE_NOTIFICATION = "notification";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DATE = "date";
    private static final String KEY_VIEWED = "viewed";
    private static final String DATABASE_NAME = "xworkerbee.db";
    /**
     * Raising this number makes onUpgrade run, which drops the table and every stored notification
     * before recreating it empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String LOG_TAG = "DBManager";
    private static DBManager instance;

    /**
     * Synchronized so that concurrent first calls create only one helper. It is always bound to
     * the CCApplication instance, so callers never pass their own context.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager(CCApplication.getInstance());
        }
        return instance;
    }

    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The constructor is private and is reached only through getInstance, so this assignment
        // and the one in getInstance set the same object.
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CREATE runs inside a transaction. If execSQL throws, setTransactionSuccessful is
        // skipped and endTransaction in the finally block rolls back.
        db.beginTransaction();
        try {
            // The id is a TEXT primary key, so two notifications with the same id cannot both be
            // stored. The date and viewed columns are integers, and viewed holds 0 or 1.
            String CREATE_TABLE_NOTIFICATION = "CREATE TABLE " + TABLE_NOTIFICATION +
                    "("
                    + KEY_ID + " TEXT PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_CONTENT + " TEXT,"
                    + KEY_DATE + " INTEGER,"
                    + KEY_VIEWED + " INTEGER"
                    + ")";
            db.execSQL(CREATE_TABLE_NOTIFICATION);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change drops all rows, whatever oldVersion and newVersion are, and then
        // rebuilds the schema through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        onCreate(db);
    }

    public void addNotification(NotificationModel notif) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, notif.getId());
        values.put(KEY_TITLE, notif.getTitle());
        values.put(KEY_CONTENT, notif.getContent());
        values.put(KEY_DATE, notif.getDate());
        // Booleans are stored as 1 or 0. The readers below treat only 1 as viewed.
        values.put(KEY_VIEWED, notif.isViewed() ? 1 : 0);

        // SQLiteDatabase.insert reports a constraint failure by returning -1 instead of throwing.
        // A duplicate id therefore leaves the existing row as it was, and the result is not
        // checked here.
        db.insert(TABLE_NOTIFICATION, null, values);

        db.close(); // Closing database connection
    }

    /**
     * Null when no notification has that date.
     */
    public NotificationModel getNotification(int date) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The int date is bound as its decimal string. If several rows share that date, only the
        // first row the cursor returns is used, and no ORDER BY fixes which one that is.
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[] { KEY_ID,
                        KEY_TITLE, KEY_CONTENT, KEY_DATE, KEY_VIEWED }, KEY_DATE + "=?",
                new String[] { String.valueOf(date) }, null, null, null, null);
        NotificationModel notif = null;
        if (cursor.moveToFirst())
            notif = new NotificationModel(cursor.getString(0),
                cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4) == 1);

        cursor.close();
        db.close();

        return notif;
    }

    public List<NotificationModel> getNotificationNotYetView() {
        List<NotificationModel> notifList = new ArrayList<NotificationModel>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Selects only rows whose viewed column is 0.
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[] { KEY_ID,
                        KEY_TITLE, KEY_CONTENT, KEY_DATE, KEY_VIEWED }, KEY_VIEWED + "=?",
                new String[] { String.valueOf(0) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor.moveToFirst()) {
            do {
                NotificationModel notif = new NotificationModel(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3), cursor.getInt(4) == 1);
                notifList.add(notif);

            } while (cursor.moveToNext());
        }

        // The list is sorted by NotificationModel.notificationComparator. It is empty, not null,
        // when no row matches.
        Collections.sort(notifList, NotificationModel.notificationComparator);

        cursor.close();
        db.close();

        return notifList;
    }

    public List<NotificationModel> getAllNotifications() {
        List<NotificationModel> notifList = new ArrayList<NotificationModel>();
        // SELECT * is read by index 0 to 4. This relies on the column order from onCreate: id,
        // title, content, date, viewed.
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                NotificationModel notif = new NotificationModel(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4) == 1);
                notifList.add(notif);
            } while (cursor.moveToNext());
        }

        Collections.sort(notifList, NotificationModel.notificationComparator);

        cursor.close();
        db.close();

        return notifList;
    }

    /**
     * Writes whatever viewed value the model currently holds, true or false, to the row with that
     * id. It returns the number of rows changed, which is 0 when no row has the id.
     */
    public int updateNotificationViewed(NotificationModel notif) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VIEWED, notif.isViewed() ? 1 : 0);

        int updated = db.update(TABLE_NOTIFICATION, values, KEY_ID + "=?",
                new String[] { String.valueOf(notif.getId()) });
        db.close();

        return updated;
    }

    /**
     * A null where clause updates every row. The returned count includes rows that were already
     * viewed.
     */
    public int updateAllNotificationViewed() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VIEWED, 1);

        int updated = db.update(TABLE_NOTIFICATION, values, null, null);
        db.close();

        return updated;
    }

    /**
     * Deletes by id. An id with no matching row deletes nothing and raises no error.
     */
    public void deleteNotification(NotificationModel notif) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIFICATION, KEY_ID + " = ?",
                new String[] { String.valueOf(notif.getId()) });
        db.close();
    }

}
