/*
 * Serializable record whose string getters return a whitespace-free view of the stored text, while
 * the setters store values unchanged. Most string getters go through replaceBlank, so a null field
 * reads back as an empty string. getSpbmJc is the exception: it returns SPBMJC as stored, and its
 * initializer and setter keep it non-null. The fields are public, so direct field reads and
 * toString see the raw values.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISpbmModel implements Serializable{

    public String BB;
    public String QYSJ;
    public String GDQJZSJ;
    public String SPBM;
    /**
     * This is the only field with an initializer, and setSpbmJc turns null into an empty string,
     * so it is non-null unless the field is written directly.
     */
    public String SPBMJC = "";
    public String SPMC;
    public String SM;
    public String ZZSSL;
    public String GJZ;
    public boolean HZX;
    public boolean KYZT;
    public String ZZSTSGL;
    public String ZZSZCYJ;
    public String ZZSTSNRDM;
    public String XFSGL;
    public String XFSZCYJ;
    public String XFSTSNRDM;
    public String TJJBM;
    public String HGJCKSPPM;
    public String PID;
    public String GXSJ;

    /**
     * Removes every whitespace character anywhere in the string, not only at the ends, because \s*
     * matches any run of whitespace, which already covers the tab, CR and LF alternatives. For
     * example, " 13 %" followed by a newline becomes "13%", and null gives an empty string. The
     * pattern is compiled again on each call.
     */
    public  String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Like the other string getters, this strips whitespace from the value it returns; the field
     * itself keeps whatever the setter received.
     */
    public String getZZSSL() {
        return replaceBlank(ZZSSL);
    }

    public void setZZSSL(String ZZSSL) {
        this.ZZSSL = ZZSSL;
    }

    public String getBB() {
        return replaceBlank(BB);
    }

    public void setBB(String BB) {
        this.BB = BB;
    }

    public String getQYSJ() {
        return replaceBlank(QYSJ);
    }

    public void setQYSJ(String QYSJ) {
        this.QYSJ = QYSJ;
    }

    public String getGDQJZSJ() {
        return replaceBlank(GDQJZSJ);
    }

    public void setGDQJZSJ(String GDQJZSJ) {
        this.GDQJZSJ = GDQJZSJ;
    }

    /**
     * Returns SPBMJC without stripping whitespace, unlike the string getters around it.
     */
    public String getSpbmJc() {
        return SPBMJC;
    }

    /**
     * Maps null to an empty string, so getSpbmJc never returns null after this setter has run.
     */
    public void setSpbmJc(String spbmJc) {
        this.SPBMJC = spbmJc != null ? spbmJc : "";
    }

    public String getSPBM() {
        return replaceBlank(SPBM);
    }

    public void setSPBM(String SPBM) {
        this.SPBM = SPBM;
    }

    public String getSPMC() {
        return replaceBlank(SPMC);
    }

    public void setSPMC(String SPMC) {
        this.SPMC = SPMC;
    }

    public String getSM() {
        return replaceBlank(SM);
    }

    public void setSM(String SM) {
        this.SM = SM;
    }

    public String getGJZ() {
        return replaceBlank(GJZ);
    }

    public void setGJZ(String GJZ) {
        this.GJZ = GJZ;
    }

    /**
     * The boolean getters return their fields unchanged; only string values are cleaned.
     */
    public boolean isHZX() {
        return HZX;
    }

    public void setHZX(boolean HZX) {
        this.HZX = HZX;
    }

    public boolean isKYZT() {
        return KYZT;
    }

    public void setKYZT(boolean KYZT) {
        this.KYZT = KYZT;
    }

    public String getZZSTSGL() {
        return replaceBlank(ZZSTSGL);
    }

    public void setZZSTSGL(String ZZSTSGL) {
        this.ZZSTSGL = ZZSTSGL;
    }

    public String getZZSZCYJ() {
        return replaceBlank(ZZSZCYJ);
    }

    public void setZZSZCYJ(String ZZSZCYJ) {
        this.ZZSZCYJ = ZZSZCYJ;
    }

    public String getZZSTSNRDM() {
        return replaceBlank(ZZSTSNRDM);
    }

    public void setZZSTSNRDM(String ZZSTSNRDM) {
        this.ZZSTSNRDM = ZZSTSNRDM;
    }

    public String getXFSGL() {
        return replaceBlank(XFSGL);
    }

    public void setXFSGL(String XFSGL) {
        this.XFSGL = XFSGL;
    }

    public String getXFSZCYJ() {
        return replaceBlank(XFSZCYJ);
    }

    public void setXFSZCYJ(String XFSZCYJ) {
        this.XFSZCYJ = XFSZCYJ;
    }

    public String getXFSTSNRDM() {
        return replaceBlank(XFSTSNRDM);
    }

    public void setXFSTSNRDM(String XFSTSNRDM) {
        this.XFSTSNRDM = XFSTSNRDM;
    }

    public String getTJJBM() {
        return replaceBlank(TJJBM);
    }

    public void setTJJBM(String TJJBM) {
        this.TJJBM = TJJBM;
    }

    public String getHGJCKSPPM() {
        return replaceBlank(HGJCKSPPM);
    }

    public void setHGJCKSPPM(String HGJCKSPPM) {
        this.HGJCKSPPM = HGJCKSPPM;
    }

    public String getPID() {
        return replaceBlank(PID);
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getGXSJ() {
        return replaceBlank(GXSJ);
    }

    public void setGXSJ(String GXSJ) {
        this.GXSJ = GXSJ;
    }

    /**
     * Prints the raw field values rather than the cleaned getter results, and labels SPBMJC as
     * SPMCJC.
     */
    @Override
    public String toString() {
        return "ISpbmModel{" +
                "BB='" + BB + '\'' +
                ", QYSJ='" + QYSJ + '\'' +
                ", GDQJZSJ='" + GDQJZSJ + '\'' +
                ", SPBM='" + SPBM + '\'' +
                ", SPMCJC='" + SPBMJC + '\'' +
                ", SPMC='" + SPMC + '\'' +
                ", SM='" + SM + '\'' +
                ", ZZSSL='" + ZZSSL + '\'' +
                ", GJZ='" + GJZ + '\'' +
                ", HZX=" + HZX +
                ", KYZT=" + KYZT +
                ", ZZSTSGL='" + ZZSTSGL + '\'' +
                ", ZZSZCYJ='" + ZZSZCYJ + '\'' +
                ", ZZSTSNRDM='" + ZZSTSNRDM + '\'' +
                ", XFSGL='" + XFSGL + '\'' +
                ", XFSZCYJ='" + XFSZCYJ + '\'' +
                ", XFSTSNRDM='" + XFSTSNRDM + '\'' +
                ", TJJBM='" + TJJBM + '\'' +
                ", HGJCKSPPM='" + HGJCKSPPM + '\'' +
                ", PID='" + PID + '\'' +
                ", GXSJ='" + GXSJ + '\'' +
                '}';
    }
}
