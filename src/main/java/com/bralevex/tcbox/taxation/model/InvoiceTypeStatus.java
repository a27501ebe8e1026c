/*
 * Public-field result of a status query made per invoice type code.
 */
package com.bralevex.tcbox.taxation.model;

/**
 * 按发票类型查询的状态结果
 */
public class InvoiceTypeStatus {

    public int cbfxsdzt;
    public String fplxdm; // 发票类型代码
    public int returncode;
    public String returnmsg;
}
