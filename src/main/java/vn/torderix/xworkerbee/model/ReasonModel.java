/*
 * Gson maps idLyDoNghi to id and LyDo to reason, so the Java names differ from the JSON keys.
 * Either key, if missing, leaves its field null.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A day-off reason, like LateReasionModel for late requests.
 */
public class ReasonModel implements Serializable {

    @SerializedName("idLyDoNghi")
    @Expose
    private String id;
    @SerializedName("LyDo")
    @Expose
    private String reason;

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

}
