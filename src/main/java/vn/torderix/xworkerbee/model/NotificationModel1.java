/*
 * A Gson-filled item of the server's notification list, read only through its getters. The body's
 * JSON key is contents, and isRead is an int rather than a boolean, so a missing isRead gives 0,
 * the unread value.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A notification from the server list. isRead is 1 when read and 0 when not.
 */
public class NotificationModel1 implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("contents")
    @Expose
    private String contents;
    @SerializedName("isRead")
    @Expose
    private int isRead;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public int getIsRead() {
        return isRead;
    }

}
