/*
 * Holds one named addition to a salary as two strings and shapes both for display when they are
 * read.
 */
package vn.torderix.xworkerbee.model;

public class BonusSalaryModel {
    String TenCongThem = "";
    String GiaTri = "";

    public BonusSalaryModel(String tenCongThem, String giaTri) {
        TenCongThem = tenCongThem;
        GiaTri = giaTri;
    }

    /**
     * Appends " :" to the stored name, so "Bonus" comes back as "Bonus :".
     */
    public String getTenCongThem() {
        return TenCongThem+" :";
    }

    public void setTenCongThem(String tenCongThem) {
        TenCongThem = tenCongThem;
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
