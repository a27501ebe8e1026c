/*
 * Holds the reporting window dates, the device clock and the limits, and decides from them whether
 * needChaoBao or needFanXie applies. Dates that were not obtained stay at the epoch Date(0), which
 * inZhengQi and isValid treat as missing. The year, month and day tests use the deprecated Date
 * getters, which read the default time zone.
 */
package com.bralevex.tcbox.taxation.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 抄报税涉及的数据结构
 */

public class JkSj implements Serializable {

    public String fplxdm = "";    // 发票类型代码
    public Date kpjzsj = new Date(0);    // 开票截止时间
    public Date bsqsrq = new Date(0);    // 报税起始日期
    public Date bszzrq = new Date(0);    // 报税终止日期
    public BigDecimal dzkpxe = BigDecimal.ZERO; // 单张开票限额
    public Date zxbsrq = new Date(0);    // 最新报税日期
    public int syrl = 0;    // 剩余容量
    public String scjzrq = "";    // 上传截止日期
    public int lxkpsc = 0;    // 离线开票时长
    public BigDecimal lxzsljje = BigDecimal.ZERO;    // 离线正数累计金额
    public String lxkzxx = "";    // 离线扩展信息
    public String zdyxx = "";    // 自定义信息

    public Date dqSz = new Date(0);    // 设备当前时钟时间

    public boolean forceChaoBao = false;

    /**
     * Order matters: the inZhengQi check comes first, so forceChaoBao has no effect outside it.
     * Unless forced, a true result needs zxbsrq before bszzrq, which is the opposite of what
     * needFanXie requires.
     */
    public boolean needChaoBao() {

        if (!inZhengQi()) {
            return false;
        }

        if (forceChaoBao) {
            return true;
        }

        if (zxbsrq.equals(bszzrq) || zxbsrq.after(bszzrq)) {
            return false;
        }

        if (zxbsrq.getYear() == dqSz.getYear()) {
            if (zxbsrq.getMonth() < dqSz.getMonth()) {
                return true;
            } else if ((zxbsrq.getDate() + 1) < dqSz.getDate()) {
                return true;
            }
        } else if (zxbsrq.getYear() < dqSz.getYear()) {
            return true;
        }

        return false;
    }

    public boolean needFanXie() {
        if (!inZhengQi()) {
            return false;
        }

        return zxbsrq.getTime() >= bszzrq.getTime();
    }

    /**
     * True when the device clock's year and month come after bsqsrq's; the same month of the same
     * year gives false.
     */
    public boolean inZhengQi() {
        if (dqSz.getTime() == 0) {
            return false;
        }

        if (dqSz.getYear() == bsqsrq.getYear()) {
            return dqSz.getMonth() > bsqsrq.getMonth();
        }
        return dqSz.getYear() > bsqsrq.getYear();
    }

    /**
     * 是否是合法的数据，获取不到的数据都是0时间
     */
    public boolean isValid() {
        // 开票截止时间
        if (kpjzsj.getTime() == 0) {
            return false;
        }
        if (zxbsrq.getTime() == 0) {
            return false;
        }
        // 本期起始时间
        if (bsqsrq.getTime() == 0) {
            return false;
        }
        // 本期终止时间
        if (bszzrq.getTime() == 0) {
            return false;
        }

        // Gives false only when kpjzsj equals bsqsrq, bszzrq and dqSz all at once.
        return !kpjzsj.equals(bsqsrq) || !kpjzsj.equals(bszzrq) || !kpjzsj.equals(dqSz);
    }

    /// ////////////////////////////////////////////////////////////
    /// / Utilities

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

}
