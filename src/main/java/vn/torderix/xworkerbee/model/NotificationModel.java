/*
 * A plain object for one stored notification, with a comparator that orders lists by the date
 * field. The no-argument constructor stamps the current time. The five-argument constructor takes
 * every field, date included, as given, so a row read back keeps its stored time. date has no
 * setter, so it is fixed after construction.
 */
package vn.torderix.xworkerbee.model;

import java.util.Comparator;

/**
 * A push notification kept in the local database. Not read from JSON.
 */
public class NotificationModel {

    private String id;
    private String title;
    private String content;
    private long date;
    private boolean viewed;

    /**
     * Stamps the notification with the current time, since the push carries no date.
     */
    public NotificationModel() {
        this.date = System.currentTimeMillis();
    }

    public NotificationModel(String id, String title, String content, long date, boolean viewed) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.viewed = viewed;
    }

    /**
     * Newest first.
     */
    public static Comparator<NotificationModel> notificationComparator = new Comparator<NotificationModel>() {
        @Override
        public int compare(NotificationModel n1, NotificationModel n2) {
            // The arguments are swapped to get descending order. With n1.date 1000 and n2.date
            // 2000, Long.compare(2000, 1000) returns 1, so n2, the newer one, sorts first.
            return Long.compare(n2.date, n1.date);
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

}
