/*
 * Holds one named value pair; the name reads back with ":" appended and no space, so "Base" gives
 * "Base:", and the value comes back exactly as stored.
 */
package vn.torderix.xworkerbee.model;

public class DetailSalaryModel {
    String TenCoSo = "";
    String GiaTri = "";

    public String getTenCoSo() {
        return TenCoSo+":";
    }

    public void setTenCoSo(String tenCoSo) {
        TenCoSo = tenCoSo;
    }

    public String getGiaTri() {
        return GiaTri;
    }

    public void setGiaTri(String giaTri) {
        GiaTri = giaTri;
    }
}
