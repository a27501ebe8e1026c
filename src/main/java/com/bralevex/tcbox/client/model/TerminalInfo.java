/*
 * Records a payment or tax terminal's binding to a merchant and store along with its device kind
 * and tax-device fields. replace copies fields from another instance and copy builds on it, while
 * equals and hashCode compare the same group of identity fields so instances can be kept in hash
 * sets, as UserInfo does.
 */
package com.bralevex.tcbox.client.model;

import java.util.Date;

/**
 * 终端信息
 */
public class TerminalInfo {
    /**
     * Device-kind codes for deviceType; UNKNOW_DEVICE, the field's default, is -1.
     */
    public static final int UNKNOW_DEVICE = -1; // 未知设备类型
    public static final int DEVICE_SMART = 0;   // 电脑，平板
    public static final int DEVICE_TAX = 1;     // 金税盘，税控盘
    public static final int YP_BOX = 2;         // 营谱玲珑盒
    public static final int TAX_SERVER = 3;
    public static final int TAX_DISK = 4;       // 金税盘，税控盘
    public static final int YP_FLAT_PRINTER = 5;// 营谱平板打印机

    /**
     * Type codes for sblx, where -1 means unknown and is the field's default.
     */
    public static final int UNKNOW_TYPE = -1;
    public static final int YP_PRINTER = 1;     // 营谱打印机

    public String tid = "";
    public String merchantId = "";
    public String storeId = "";
    public String deviceId = "";
    public int sblx = UNKNOW_TYPE;      // 设备类型
    public int deviceType = UNKNOW_DEVICE;
    public String jsbh = "";
    public String jqbh = "";
    public String kpddm = "";
    public String kpdmc = "";
    public String fplxdm = "";
    public String nsrsbh = "";
    public Date createDate = new Date();

    /**
     * A terminal counts as bound once storeId is non-empty, so the empty default means unbound.
     */
    public boolean wasBinding() {
        return !storeId.isEmpty();
    }

    public TerminalInfo copy() {
        return new TerminalInfo().replace(this);
    }

    /**
     * Overwrites this instance's fields from src and returns this for chaining; sblx is not among
     * the copied fields.
     */
    public TerminalInfo replace(TerminalInfo src) {
        this.tid = src.tid;
        this.merchantId = src.merchantId;
        this.storeId = src.storeId;

        this.deviceId = src.deviceId;
        this.deviceType = src.deviceType;

        this.jsbh = src.jsbh;
        this.jqbh = src.jqbh;
        this.kpddm = src.kpddm;
        this.kpdmc = src.kpdmc;
        this.fplxdm = src.fplxdm;
        this.nsrsbh = src.nsrsbh;

        // The Date is cloned so the two instances do not share one mutable date, and setting the
        // time on one leaves the other untouched.
        this.createDate = (Date) src.createDate.clone();

        return this;
    }

    /**
     * Compares deviceType, tid, merchantId, deviceId and the tax fields, with null matching only
     * null; storeId, sblx and createDate play no part, so a terminal before and after binding to a
     * store is still equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TerminalInfo)) return false;

        TerminalInfo rhs = (TerminalInfo) o;

        if (deviceType != rhs.deviceType) return false;
        if (tid != null ? !tid.equals(rhs.tid) : rhs.tid != null) return false;
        if (merchantId != null ? !merchantId.equals(rhs.merchantId) : rhs.merchantId != null)
            return false;
        if (deviceId != null ? !deviceId.equals(rhs.deviceId) : rhs.deviceId != null) return false;

        if (jsbh != null ? !jsbh.equals(rhs.jsbh) : rhs.jsbh != null) return false;
        if (jqbh != null ? !jqbh.equals(rhs.jqbh) : rhs.jqbh != null) return false;
        if (kpddm != null ? !kpddm.equals(rhs.kpddm) : rhs.kpddm != null) return false;
        if (kpdmc != null ? !kpdmc.equals(rhs.kpdmc) : rhs.kpdmc != null) return false;
        if (nsrsbh != null ? !nsrsbh.equals(rhs.nsrsbh) : rhs.nsrsbh != null) return false;

        return fplxdm != null ? fplxdm.equals(rhs.fplxdm) : rhs.fplxdm == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares with the usual multiply-by-31 scheme, so
        // equal terminals hash alike; changing any of them while the object sits in a hash set
        // leaves it under its old bucket.
        int result = tid != null ? tid.hashCode() : 0;
        result = 31 * result + (merchantId != null ? merchantId.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + deviceType;
        result = 31 * result + (jsbh != null ? jsbh.hashCode() : 0);
        result = 31 * result + (jqbh != null ? jqbh.hashCode() : 0);
        result = 31 * result + (kpddm != null ? kpddm.hashCode() : 0);
        result = 31 * result + (kpdmc != null ? kpdmc.hashCode() : 0);
        result = 31 * result + (fplxdm != null ? fplxdm.hashCode() : 0);
        result = 31 * result + (nsrsbh != null ? nsrsbh.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TerminalInfo{" +
                "tid='" + tid + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", jsbh='" + jsbh + '\'' +
                ", jqbh='" + jqbh + '\'' +
                ", kpddm='" + kpddm + '\'' +
                ", kpdmc='" + kpdmc + '\'' +
                ", fplxdm='" + fplxdm + '\'' +
                ", nsrsbh='" + nsrsbh + '\'' +
                ", createDate=" + createDate +
                '}';
    }
}
