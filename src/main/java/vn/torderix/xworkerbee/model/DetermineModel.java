/*
 * Gson fills this from a JSON object's KetQua, KinhDo, ViDo, BanKinh and XetBanKinh keys, and the
 * getters and setters pass the values through unchanged. The fields are boxed, so a key missing
 * from the JSON leaves its field null, and a caller that unboxes a getter into int or double needs
 * a null check first.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetermineModel implements Serializable {

    @SerializedName("KetQua")
    @Expose
    private Integer ketQua;
    @SerializedName("KinhDo")
    @Expose
    private Double kinhDo;
    @SerializedName("ViDo")
    @Expose
    private Double viDo;
    @SerializedName("BanKinh")
    @Expose
    private Integer banKinh;
    @SerializedName("XetBanKinh")
    @Expose
    private Integer xetBanKinh;

    public Integer getKetQua() {
        return ketQua;
    }

    public void setKetQua(Integer ketQua) {
        this.ketQua = ketQua;
    }

    public Double getKinhDo() {
        return kinhDo;
    }

    public void setKinhDo(Double kinhDo) {
        this.kinhDo = kinhDo;
    }

    public Double getViDo() {
        return viDo;
    }

    public void setViDo(Double viDo) {
        this.viDo = viDo;
    }

    public Integer getBanKinh() {
        return banKinh;
    }

    public void setBanKinh(Integer banKinh) {
        this.banKinh = banKinh;
    }

    public Integer getXetBanKinh() {
        return xetBanKinh;
    }

    public void setXetBanKinh(Integer xetBanKinh) {
        this.xetBanKinh = xetBanKinh;
    }

}
