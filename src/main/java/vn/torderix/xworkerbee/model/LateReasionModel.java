/*
 * Gson maps a JSON object's idLyDoDiTreVeSom and LyDo keys onto two strings here. The class is
 * Serializable, so an instance can go wherever Java serialization is used.
 */
package vn.torderix.xworkerbee.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LateReasionModel implements Serializable {

    /**
     * The id is kept as a String, so a JSON number or string both arrive as text.
     */
    @SerializedName("idLyDoDiTreVeSom")
    @Expose
    private String idLyDoDiTreVeSom;
    @SerializedName("LyDo")
    @Expose
    private String lyDo;

    public String getIdLyDoDiTreVeSom() {
        return idLyDoDiTreVeSom;
    }

    public void setIdLyDoDiTreVeSom(String idLyDoDiTreVeSom) {
        this.idLyDoDiTreVeSom = idLyDoDiTreVeSom;
    }

    public String getLyDo() {
        return lyDo;
    }

    public void setLyDo(String lyDo) {
        this.lyDo = lyDo;
    }

}
