/*
 * Plain public-field record of invoice type code, invoice code and invoice number, plus hzJe
 * starting at zero and fslHzJe starting false.
 */
package com.bralevex.tcbox.taxation.model;

import java.math.BigDecimal;

/**
 * 发票汇总信息
 */
public final class InvoiceSummaryRecord {

    /**
     * 发票类型代码
     */
    public String fpLxDm = "";

    /**
     * 发票代码
     */
    public String fpDm = "";

    /**
     * 发票号码
     */
    public String fpHm = "";

    public BigDecimal hzJe = BigDecimal.ZERO;

    public boolean fslHzJe = false;
}
