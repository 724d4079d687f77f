/*
 * Models a reminder that Gson reads from the keys Gio, LoaiNhacNho, NoiDung, idCa, TenCa and
 * TieuDe, plus a local time and a failedLoad flag. toString writes the whole object to JSON and
 * fromString parses that text back, so the two methods carry a reminder through a string. Two
 * reminders are equal when their hour, category, shift name and content match. idCa, title, time
 * and failedLoad play no part in that test.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class NotificationReminder {

    @SerializedName("Gio")
    private String hour;
    @SerializedName("LoaiNhacNho")
    private String cate;
    @SerializedName("NoiDung")
    private String content;
    @SerializedName("idCa")
    private String idCa;
    @SerializedName("TenCa")
    private String ShiftName;
    @SerializedName("TieuDe")
    private String title;

    private long time;

    /**
     * Public and not transient, so Gson includes it in the JSON from toString as "failedLoad".
     */
    public boolean failedLoad=false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }



    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NotificationReminder) {
            NotificationReminder n = (NotificationReminder) obj;
            // Calls equals on this object's own fields, so hour, cate, ShiftName and content must
            // be non-null here.
            return (hour.equals(n.hour) && cate.equals(n.cate) && ShiftName.equals(n.ShiftName) && content.equals(n.content));
        }
        return false;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }


    /**
     * Takes JSON in the form toString writes, so the keys are the serialized names plus "time" and
     * "failedLoad".
     */
    public static NotificationReminder fromString(String string){
        return new Gson().fromJson(string, NotificationReminder.class);
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShiftName() {
        return ShiftName;
    }

    public void setShiftName(String shiftName) {
        this.ShiftName = shiftName;
    }

    public String getIdCa() {
        return idCa;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
