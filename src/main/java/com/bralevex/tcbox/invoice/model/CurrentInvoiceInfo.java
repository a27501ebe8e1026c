/*
 * Holds the current position in one invoice type's stock: the current invoice code and number, the
 * time of that reading and how many invoices remain.
 */
package com.bralevex.tcbox.invoice.model;

import java.util.Date;

/**
 * 发票库存状况：发票类型代码，当前发票代码，当前发票号码，剩余份数
 */

public class CurrentInvoiceInfo {

    public String fplxdm = "";  //发票类型代码
    public String dqfpdm = "";  //当前发票代码
    public String dqfphm = "";  //当前发票号码
    public Date dqsz = new Date();  //更新日期
    public int syfs = 0;        //剩余份数

    public CurrentInvoiceInfo(){
    }
    /**
     * Either blank field makes the record empty, so a type code alone still counts as empty.
     */
    public boolean isEmpty(){
        return  dqfpdm.isEmpty() || dqfphm.isEmpty();
    }
}
