/*
 * A Gson-filled row of the report detail list, with five string fields and getters only. Times and
 * counts arrive as text, and nothing here parses or checks them. A missing key gives null, not an
 * empty string.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day of the monthly report, every field as the text shown.
 */
public class ReportDetailModel implements Serializable {

    @SerializedName("Ngay")
    @Expose
    private String ngay;
    @SerializedName("GioVao")
    @Expose
    private String gioVao;
    @SerializedName("GioRa")
    @Expose
    private String gioRa;
    @SerializedName("GioLam")
    @Expose
    private String gioLam;
    @SerializedName("SoCong")
    @Expose
    private String soCong;

    public String getNgay() {
        return ngay;
    }

    public String getGioVao() {
        return gioVao;
    }

    public String getGioRa() {
        return gioRa;
    }

    public String getGioLam() {
        return gioLam;
    }

    public String getSoCong() {
        return soCong;
    }

}
