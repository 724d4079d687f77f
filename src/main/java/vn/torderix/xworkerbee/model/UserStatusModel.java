package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Lock is 1 for a locked user. Extend is 0 for an expired account.
 */
public class UserStatusModel implements Serializable {

    @SerializedName("Lock")
    @Expose
    private int lock;
    @SerializedName("Extend")
    @Expose
    private int extend;

    public int getLock() {
        return lock;
    }

    public int getExtend() {
        return extend;
    }

}
