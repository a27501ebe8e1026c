package com.bralevex.tcbox.taxdevice.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.taxation.model.JkSj;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the basic data read from a tax disk, plus a table of per-invoice-type details keyed by
 * type code. The lookup methods check each entry with FpLxInfo.isValid and fall back to empty or
 * zero values when it fails, so callers never get null. fpLxDm may hold several three-character
 * type codes joined together, and getFpLxDmList splits it.
 */
public class TaxDiskInfo {
    public String jqbh = "";
    public String skSbBh = "";
    public String nsrSbh = "";
    public String nsrMc = "";
    public String swJgDm = "";
    public String swJgMc = "";
    public String fpLxDm = "";
    public Date dqSz = new Date();
    public Date qySj = new Date();
    public String bbh = "";
    public String kpJh = "";
    public String qyLx = "";
    public String blXx = "";
    public String qtKzXx = "";

    public SqInfo sqInfo = new SqInfo();

    public Map<String, FpLxInfo> fpLxInfoMap = new HashMap<>();
    /**
     * Filled by getFpLxDmList the first time it is called and rebuilt whenever it is empty.
     */
    private List<String> fpLxDmCache = null;

    public TaxDiskInfo() {
    }

    /**
     * 基本信息是否非空
     */
    public boolean isValid() {
        return !fpLxDm.isEmpty() && !jqbh.isEmpty() && !skSbBh.isEmpty() && !nsrSbh.isEmpty() && !nsrMc.isEmpty();
    }

    public void setSqInfo(@NonNull SqInfo data) {
        sqInfo = data;
    }

    public void putFpLxInfo(String fpLxDm, FpLxInfo data) {
        fpLxInfoMap.put(fpLxDm, data);
    }

    public FpLxInfo getFpLxInfo(String fpLxDm) {
        FpLxInfo info = fpLxInfoMap.get(fpLxDm);
        if (info != null) {
            return info;
        }
        // The fallback object is not stored, so putting data into it does not change the map.
        return new FpLxInfo();
    }

    public boolean isValidFpLxInfo(String fpLxDm) {
        FpLxInfo fpLxInfo = fpLxInfoMap.get(fpLxDm);
        return fpLxInfo != null && fpLxInfo.isValid();
    }

    public List<Float> getTaxRates(String fpLxDm) {
        List<Float> taxRates = new ArrayList<>();
        if (TextUtils.isEmpty(fpLxDm)) {
            return taxRates;
        }

        FpLxInfo fpLxInfo = fpLxInfoMap.get(fpLxDm);
        if (fpLxInfo != null && fpLxInfo.isValid()) {
            // Returns the stored list itself rather than a copy; an empty code or an invalid entry
            // gives a new empty list.
            return fpLxInfo.taxRates;
        }
        return taxRates;
    }

    public BigDecimal getDzKpXe(String fpLxDm) {
        FpLxInfo fpLxInfo = fpLxInfoMap.get(fpLxDm);
        if (fpLxInfo != null && fpLxInfo.isValid()) {
            return fpLxInfo.jkSj.dzkpxe;
        }
        return BigDecimal.ZERO;
    }

    /**
     * 当前发票代码
     */
    public String getDqFpDm(String fpLxDm) {
        FpLxInfo fpLxInfo = fpLxInfoMap.get(fpLxDm);
        if (fpLxInfo != null && fpLxInfo.isValid()) {
            return fpLxInfo.dmfpdm;
        }
        return "";
    }

    /**
     * Reads fpLxDm three characters at a time, keeps the codes found in SUPPORT_INVOICE_TYPES and
     * sorts them. For example, "026004" gives "004", "026" when both are supported. Callers get a
     * fresh list, so changing it leaves the cache alone.
     */
    public synchronized List<String> getFpLxDmList() {
        if (fpLxDmCache == null || fpLxDmCache.isEmpty()) {
            fpLxDmCache = new ArrayList<>();
            for (int index = 0; index < fpLxDm.length(); ) {
                String dm = fpLxDm.substring(index, index += 3);
                if (TcboxConstants.SUPPORT_INVOICE_TYPES.contains(dm)) {
                    fpLxDmCache.add(dm);
                }
            }
            Collections.sort(fpLxDmCache);
        }
        return new ArrayList<>(fpLxDmCache);
    }

    public Date getDate() {
        return dqSz;
    }

    public void setDate(Date currentTime) {
        // Changes the existing Date in place, so a Date got earlier from getDate sees the new
        // time.
        dqSz.setTime(currentTime.getTime());
    }

    public boolean isSqInfoValid() {
        return sqInfo.isValid();
    }

    public void updateSqInfo(@NonNull SqInfo sqInfo) {
        // Replaces the reference the same way setSqInfo does; neither method copies the argument.
        this.sqInfo = sqInfo;
    }

    /**
     * 发票类型信息
     */
    public static class FpLxInfo implements Serializable {
        public List<Float> taxRates;        // 征收率信息
        public JkSj jkSj;             // 发票金控数据
        public String dmfpdm = "";                  // 当前发票代码

        public FpLxInfo() {
            taxRates = new ArrayList<>();
            jkSj = new JkSj();
        }

        /**
         * Valid only when there is a current invoice code, at least one tax rate and a non-empty
         * type code in jkSj.
         */
        public boolean isValid() {
            if (dmfpdm != null && !dmfpdm.isEmpty()) {
                if (taxRates.size() == 0) {
                    return false;
                }

                return !(jkSj.fplxdm == null || jkSj.fplxdm.isEmpty());
            }
            return false;
        }
    }

}
