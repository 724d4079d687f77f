/*
 * Holds one pay sheet for display. It keeps its id, name, dates, net and main pay as strings
 * defaulting to "", plus three lists. The lists hold the additions, the deductions and the extra
 * base columns, each as its own row model. The constructor sets the four header values, and the
 * lists start empty and are filled through their getters or replaced by the setters. The net and
 * main pay getters show an empty string as "0".
 */
package vn.torderix.xworkerbee.model;

import java.util.ArrayList;
import java.util.List;

public class SalaryModel {
    String message = "";
    String idBangLuong = "";
    String TenBangLuong = "";
    String NgayApDung = "";
    String ThucNhan = "";
    String NgayTao = "";
    String LuongChinh = "";
    /**
     * Each list starts empty rather than null, so a caller can iterate or add to it without a
     * check until a setter puts null in its place.
     */
    List<BonusSalaryModel> lstCongThem =  new ArrayList<>();
    List<GiamTruSalaryModel> lstGiamTru =  new ArrayList<>();
    //Các cột hiển thị cơ sở khác bảng lương chính, lương, tổng công thêm, giảm trừ ở trên
    List<DetailSalaryModel> lstCacCotCoSo =  new ArrayList<>();

    /**
     * Only the four header strings are set here; message, NgayTao and LuongChinh keep "" until
     * their setters run.
     */
    public SalaryModel( String idBangLuong, String tenBangLuong, String ngayApDung, String thucNhan) {
        this.idBangLuong = idBangLuong;
        TenBangLuong = tenBangLuong;
        NgayApDung = ngayApDung;
        ThucNhan = thucNhan;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNgayTao() {
        return NgayTao;
    }

    public void setNgayTao(String ngayTao) {
        NgayTao = ngayTao;
    }

    /**
     * An empty main pay reads as "0", so a screen never shows a blank amount, and the stored field
     * stays "".
     */
    public String getLuongChinh() {
        if(LuongChinh.isEmpty())
            return "0";
        return LuongChinh;
    }

    public void setLuongChinh(String luongChinh) {
        LuongChinh = luongChinh;
    }

    /**
     * Returns the live list, so an item a caller adds here becomes part of this model.
     */
    public List<BonusSalaryModel> getLstCongThem() {
        return lstCongThem;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to the
     * passed list show up here too.
     */
    public void setLstCongThem(List<BonusSalaryModel> lstCongThem) {
        this.lstCongThem = lstCongThem;
    }

    public List<GiamTruSalaryModel> getLstGiamTru() {
        return lstGiamTru;
    }

    public void setLstGiamTru(List<GiamTruSalaryModel> lstGiamTru) {
        this.lstGiamTru = lstGiamTru;
    }

    public String getIdBangLuong() {
        return idBangLuong;
    }

    public void setIdBangLuong(String idBangLuong) {
        this.idBangLuong = idBangLuong;
    }

    public String getTenBangLuong() {
        return TenBangLuong;
    }

    public void setTenBangLuong(String tenBangLuong) {
        TenBangLuong = tenBangLuong;
    }

    public String getNgayApDung() {
        return NgayApDung;
    }

    public void setNgayApDung(String ngayApDung) {
        NgayApDung = ngayApDung;
    }

    /**
     * Shows an empty net amount as "0", the same way getLuongChinh does.
     */
    public String getThucNhan() {
        if(ThucNhan.isEmpty())
            return "0";
        return ThucNhan;
    }

    public void setThucNhan(String thucNhan) {
        ThucNhan = thucNhan;
    }

    public List<DetailSalaryModel> getLstCacCotCoSo() {
        return lstCacCotCoSo;
    }

    public void setLstCacCotCoSo(List<DetailSalaryModel> lstCacCotCoSo) {
        this.lstCacCotCoSo = lstCacCotCoSo;
    }
}
