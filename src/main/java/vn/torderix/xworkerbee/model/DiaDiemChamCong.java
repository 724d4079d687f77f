/*
 * A Gson-filled entry of the check-in point list in CheckInOutInfo, with the same radius and
 * coordinate fields as that class's main point plus the HopLe flag. The fields are only read
 * through getters.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point allowed for checking in, with its radius in metres. HopLe is a JSON boolean.
 */
public class DiaDiemChamCong implements Serializable {

    @SerializedName("XetBanKinh")
    @Expose
    private int xetBanKinh;
    /**
     * A missing HopLe reads as false.
     */
    @SerializedName("HopLe")
    @Expose
    private boolean valid;
    @SerializedName("KinhDo")
    @Expose
    private double kinhDo;
    @SerializedName("ViDo")
    @Expose
    private double viDo;
    @SerializedName("BanKinh")
    @Expose
    private double banKinh;

    public int getXetBanKinh() {
        return xetBanKinh;
    }

    public boolean isValid() {
        return valid;
    }

    public double getKinhDo() {
        return kinhDo;
    }

    public double getViDo() {
        return viDo;
    }

    public double getBanKinh() {
        return banKinh;
    }

}
