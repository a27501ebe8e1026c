/*
 * Records one invoice application with its type, quantity and processing result, including the
 * issued number ranges. It and its nested entries are Serializable, so the whole list can be
 * serialized. The date fields start out null.
 */
package com.bralevex.tcbox.taxdevice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class InvoiceApplyInfo implements Serializable {
    public String fpLxDm = "";
    public String fpZlDm = "";
    public String slXh = "";
    public int slSl = 0;
    public Date slSj;

    public int clZt = 0;
    public String clXx = "";
    public Date clSj;
    public String ysqBh = "";
    public boolean jgQrBz = false;  // 结果是否已确认

    public List<SlJgMx> slJgMx = new ArrayList<>();

    public static class SlJgMx implements Serializable {
        public String fpDm = "";
        public String qsHm = "";
        public String zzHm = "";
        public int fs = 0;
        public boolean sfJr = false;
    }

    public boolean needConfirm() {
        // Type code "026" never needs confirmation; any other type needs it until jgQrBz is set to
        // true.
        if ("026".equals(fpLxDm)) {
            return false;
        } else
            return !jgQrBz;
    }
}
