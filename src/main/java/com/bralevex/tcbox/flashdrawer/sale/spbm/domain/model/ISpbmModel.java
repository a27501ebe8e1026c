/*
 * Holds one tax classification record as public string and boolean fields. Every string getter
 * passes its field through replaceBlank, so callers get the value with all whitespace removed and
 * an empty string instead of null. Setters and toString keep the raw value. Boolean fields are
 * returned unchanged.
 */
package com.bralevex.tcbox.flashdrawer.sale.spbm.domain.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 税收分类模型
 *
 */
public class ISpbmModel implements Serializable{
    // 版本号
    public String BB;

    // 起用时间
    public String QYSJ;

    // 过渡期截止时间
    public String GDQJZSJ;

    // 商品编码
    public String SPBM;

    // 商品名称
    public String SPMC;

    // 说明
    public String SM;

    // 关键字
    public String GJZ;

    // 含子项
    public boolean HZX;

    // 可用状态
    public boolean KYZT;

    // 增值税率
    public String ZZSSL;

    // 增值税特殊管理
    public String ZZSTSGL;

    // 增值税政策依据
    public String ZZSZCYJ;

    // 增值税特殊内容代码
    public String ZZSTSNRDM;

    // 消费税管理
    public String XFSGL;

    // 消费税政策依据
    public String XFSZCYJ;

    // 消费税特殊内容代码
    public String XFSTSNRDM;

    // 统计局编码
    public String TJJBM;

    // 海关进出口商品品目
    public String HGJCKSPPM;

    public String PID;

    // 更新时间
    public String GXSJ;

    /**
     * 去掉字符串中的所有空白字符，null 时返回空串
     */
    public String replaceBlank(String str) {
        // Empty by default, which is what a null input returns.
        String dest = "";
        if (str!=null) {
            // \s* also matches an empty string, but replacing empty matches with nothing has no
            // effect, so the net result removes every whitespace character. The pattern is
            // compiled again on every call.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            // Example: " 0.13 " with a trailing newline becomes "0.13", and "a b" becomes "ab", so
            // spaces inside a value are removed too.
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * A value read through this getter is never null; reading the public field directly skips the
     * stripping.
     */
    public String getZZSSL() {
        return replaceBlank(ZZSSL);
    }

    /**
     * Stores the value as given; whitespace is removed only when the value is read through the
     * getter, so an untrimmed value stays in the field and in serialized form.
     */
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
     * Boolean getters return the field unchanged, since replaceBlank applies only to strings.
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

    /**
     * As with every string getter, an all-whitespace value comes back as an empty string, the same
     * as null, so callers cannot tell the two apart.
     */
    public String getGXSJ() {
        return replaceBlank(GXSJ);
    }

    public void setGXSJ(String GXSJ) {
        this.GXSJ = GXSJ;
    }

    /**
     * Prints the raw fields, so null shows as null and whitespace is kept, unlike the getters.
     */
    @Override
    public String toString() {
        return "ISpbmModel{" +
                "BB='" + BB + '\'' +
                ", QYSJ='" + QYSJ + '\'' +
                ", GDQJZSJ='" + GDQJZSJ + '\'' +
                ", SPBM='" + SPBM + '\'' +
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
