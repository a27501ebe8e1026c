/*
 * Plain holder for an invoice kind's codes, name, two limits and maximum holding.
 */
package com.bralevex.tcbox.taxdevice.model;

/**
 * 企业与发票相关的信息
 */

public class InvoiceQuotaInfo {
    public String fpZlDm = "";
    public String fpZlMc = "";
    public String fpLxDm = "";

    public int mcFpXe = 0;
    public int myFpXe = 0;
    public int zgCpl = 0;            // 最高持票量

}
