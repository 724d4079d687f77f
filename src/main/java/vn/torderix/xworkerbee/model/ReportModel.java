/*
 * Gson fills these attendance totals from JSON, and every field starts at 0. Gson builds the
 * object through its implicit no-argument constructor, so those defaults run, and any key missing
 * from the JSON keeps its 0. Five totals are boxed Doubles. SoLanDiTre and SoLanVeSom are
 * primitive doubles whose setters take an int.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportModel implements Serializable {

    /**
     * An explicit JSON null can still set a boxed field here to null and replace the 0 default.
     */
    @SerializedName("SoNgayNghiPhepNam")
    @Expose
    private Double SoNgayNghiPhepNam = 0d;
    @SerializedName("SoNgayNghiPhepThuong")
    @Expose
    private Double SoNgayNghiPhepThuong = 0d;
    @SerializedName("SoNgayNghiKhongPhep")
    @Expose
    private Double SoNgayNghiKhongPhep = 0d;
    /**
     * A primitive field can't be null, so a JSON null for this key leaves the 0 in place.
     */
    @SerializedName("SoLanDiTre")
    @Expose
    private double SoLanDiTre = 0d;
    @SerializedName("SoLanVeSom")
    @Expose
    private double SoLanVeSom = 0d;
    @SerializedName("TongGioLam")
    @Expose
    private Double TongGioLam = 0d;
    @SerializedName("TongSoCong")
    @Expose
    private Double TongSoCong = 0d;

    public Double getSoNgayNghiPhepNam() {
        return SoNgayNghiPhepNam;
    }

    public void setSoNgayNghiPhepNam(Double soNgayNghiPhepNam) {
        this.SoNgayNghiPhepNam = soNgayNghiPhepNam;
    }

    public Double getSoNgayNghiPhepThuong() {
        return SoNgayNghiPhepThuong;
    }

    public void setSoNgayNghiPhepThuong(Double soNgayNghiPhepThuong) {
        this.SoNgayNghiPhepThuong = soNgayNghiPhepThuong;
    }

    public Double getSoNgayNghiKhongPhep() {
        return SoNgayNghiKhongPhep;
    }

    public void setSoNgayNghiKhongPhep(Double soNgayNghiKhongPhep) {
        this.SoNgayNghiKhongPhep = soNgayNghiKhongPhep;
    }

    public double getSoLanDiTre() {
        return SoLanDiTre;
    }

    /**
     * The int widens to the stored double, so a count set here is always whole, while Gson can
     * still write a fraction from JSON.
     */
    public void setSoLanDiTre(int soLanDiTre) {
        this.SoLanDiTre = soLanDiTre;
    }

    public double getSoLanVeSom() {
        return SoLanVeSom;
    }

    public void setSoLanVeSom(int soLanVeSom) {
        this.SoLanVeSom = soLanVeSom;
    }

    public Double getTongGioLam() {
        return TongGioLam;
    }

    public void setTongGioLam(Double tongGioLam) {
        this.TongGioLam = tongGioLam;
    }

    public Double getTongSoCong() {
        return TongSoCong;
    }

    public void setTongSoCong(Double tongSoCong) {
        this.TongSoCong = tongSoCong;
    }

}
