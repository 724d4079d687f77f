/*
 * Holds the login reply: Gson fills the fields from the JSON keys named in the annotations, and
 * the getters hand them out unchanged. The Java field names differ from the server's keys, so a
 * field can be renamed without changing the mapping. Editing a SerializedName value, however,
 * changes which key is read.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The login reply. An unknown or wrong login has no idNhanVien, so getUserId returns null.
 */
public class UserModel implements Serializable {

    @SerializedName("idNhanVien")
    @Expose
    private String userId;
    /**
     * This is the same XetBanKinh key that CheckInOutInfo and DiaDiemChamCong map, read here as an
     * int. A missing key gives 0.
     */
    @SerializedName("XetBanKinh")
    @Expose
    private int checkRadius;
    @SerializedName("TenCongTy")
    @Expose
    private String companyName;
    @SerializedName("MaNhanVien")
    @Expose
    private String userCode;
    @SerializedName("AnhDaiDien")
    @Expose
    private String avatarLink;
    @SerializedName("HoTen")
    @Expose
    private String fullName;
    @SerializedName("ChucVu")
    @Expose
    private String jobTitle;

    public String getUserId() {
        return userId;
    }

    public int getCheckRadius() {
        return checkRadius;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getAvatarLink() {
        return avatarLink;
    }

    public String getFullName() {
        return fullName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

}
