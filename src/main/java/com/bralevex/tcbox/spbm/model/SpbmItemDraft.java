/*
 * Mutable record whose string fields default to "" and are later trimmed by the SpbmItem
 * constructor, which needs each of them non-null.
 */
package com.bralevex.tcbox.spbm.model;

public class SpbmItemDraft {
    public int oid = 0;
    public String BB = "";
    public String QYSJ = "";
    public String GDQJZSJ = "";
    public String SPBM = "";
    public String SPBMJC = "";
    public String SPMC = "";
    public String SM = "";
    public String ZZSSL = "";
    public String GJZ = "";
    public String HZX = "";
    public String KYZT = "";
    public String ZZSTSGL = "";
    public String ZZSZCYJ = "";
    public String ZZSTSNRDM = "";
    public String XFSGL = "";
    public String XFSZCYJ = "";
    public String XFSTSNRDM = "";
    public String TJJBM = "";
    public String HGJCKSPPM = "";
    public String PID = "";
    public String GXSJ = "";

    public SpbmItemDraft() {
    }

    /**
     * Both arguments must be non-null if the draft is later turned into a SpbmItem, whose
     * constructor trims every field.
     */
    public SpbmItemDraft(String spbm, String spmc) {
        SPBM = spbm;
        SPMC = spmc;
    }

    /**
     * Restores every field, oid included, to its initial value, so one draft can be refilled for
     * the next record.
     */
    public void clear() {
        oid = 0;
        BB = "";
        QYSJ = "";
        GDQJZSJ = "";
        SPBM = "";
        SPBMJC = "";
        SPMC = "";
        SM = "";
        ZZSSL = "";
        GJZ = "";
        HZX = "";
        KYZT = "";
        ZZSTSGL = "";
        ZZSZCYJ = "";
        ZZSTSNRDM = "";
        XFSGL = "";
        XFSZCYJ = "";
        XFSTSNRDM = "";
        TJJBM = "";
        HGJCKSPPM = "";
        PID = "";
        GXSJ = "";
    }
}
