/*
 * Holds the shift and position data that decide whether a check-in is allowed, as Gson fills it
 * from the server's JSON. Only getters are exposed, so nothing here changes the object once Gson
 * has built it. A missing numeric key stays 0 and a missing string key stays null.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Today's shift, the check state (KetQua, see Constant.KEY_VERIFY_*), the shop's main point with
 * its radius in metres, and the other points allowed for checking in.
 */
public class CheckInOutInfo implements Serializable {

    @SerializedName("idCa")
    @Expose
    private String idCa;
    @SerializedName("KetQua")
    @Expose
    private int ketQua;
    @SerializedName("TenCa")
    @Expose
    private String tenCa;
    @SerializedName("GioBatDau")
    @Expose
    private String gioBatDau;
    @SerializedName("GioKetThuc")
    @Expose
    private String gioKetThuc;
    @SerializedName("XetBanKinh")
    @Expose
    private int xetBanKinh;
    /**
     * A missing KinhDo or ViDo reads as 0.0, which can't be told apart here from a real zero
     * coordinate.
     */
    @SerializedName("KinhDo")
    @Expose
    private double kinhDo;
    @SerializedName("ViDo")
    @Expose
    private double viDo;
    @SerializedName("BanKinh")
    @Expose
    private double banKinh;
    /**
     * Stays empty, not null, when the key is missing.
     */
    @SerializedName("ListDiaDiemChamCong")
    @Expose
    private List<DiaDiemChamCong> listDiaDiemChamCong = new ArrayList<>();

    public String getIdCa() {
        return idCa;
    }

    public int getKetQua() {
        return ketQua;
    }

    public String getTenCa() {
        return tenCa;
    }

    public String getGioBatDau() {
        return gioBatDau;
    }

    public String getGioKetThuc() {
        return gioKetThuc;
    }

    public int getXetBanKinh() {
        return xetBanKinh;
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

    /**
     * This returns the field itself, not a copy, so a caller that edits the list edits this
     * object. The initializer covers only a missing key: an explicit JSON null makes Gson set the
     * field to null.
     */
    public List<DiaDiemChamCong> getListDiaDiemChamCong() {
        return listDiaDiemChamCong;
    }

}
