/*
 * Gson fills the two package-private strings from the keys idCa and TenCa. No setters exist, so
 * the class offers only read access.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.SerializedName;

public class Shift {

    @SerializedName("idCa")
    String idCa;

    @SerializedName("TenCa")
    String tenCa;

    public String getIdCa() {
        return idCa;
    }

    public String getTenCa() {
        return tenCa;
    }

}
