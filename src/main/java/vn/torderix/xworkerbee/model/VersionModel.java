/*
 * Holds a single version string that Gson fills from the JSON key "android"; the getter returns
 * null when the key was absent.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionModel implements Serializable {

    @SerializedName("android")
    @Expose
    private String android;

    public String getAndroid() {
        return android;
    }

}
