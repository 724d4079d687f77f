/*
 * Holds one named deduction from a salary as two strings and shapes both for display when they are
 * read.
 */
package vn.torderix.xworkerbee.model;

public class GiamTruSalaryModel {
    String TenGiamTru = "";
    String GiaTri = "";

    public GiamTruSalaryModel(String tenGiamTru, String giaTri) {
        TenGiamTru = tenGiamTru;
        GiaTri = giaTri;
    }

    /**
     * Appends " :" to the stored name, so "Tax" comes back as "Tax :".
     */
    public String getTenGiamTru() {
        return TenGiamTru+" :";
    }

    public void setTenGiamTru(String tenGiamTru) {
        TenGiamTru = tenGiamTru;
    }

    /**
     * An empty value reads as "0" while the stored string stays empty.
     */
    public String getGiaTri() {
        if(GiaTri.isEmpty())
            return "0";
        return GiaTri;
    }

    public void setGiaTri(String giaTri) {
        GiaTri = giaTri;
    }
}
