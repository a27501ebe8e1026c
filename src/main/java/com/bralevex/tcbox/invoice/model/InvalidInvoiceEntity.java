/*
 * Serializable record of one invoice that was issued and then voided, with its void date and
 * signature, plus an error number and message.
 */
package com.bralevex.tcbox.invoice.model;

import java.io.Serializable;

/**
 * 已做废发票信息记录(已开具，已做废发票)
 *
 */

public class InvalidInvoiceEntity implements Serializable {

    public String fplxdm = "";//发票类型代码
    public String fpdm = "";  //发票代码
    public String fphm = "";  //发票号码
    public String zfrq = "";  //作废日期
    public String qmz = "";   //签名值(已做废的发票)
    public int errorNo = 0;   //错误代码
    public String errorMessage = ""; //错误信息

}
