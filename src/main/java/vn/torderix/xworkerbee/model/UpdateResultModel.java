package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A missing KetQua reads as 0, the fail code.
 */
public class UpdateResultModel implements Serializable {

    @SerializedName("KetQua")
    @Expose
    private int result;

    public int getResult() {
        return result;
    }

}
