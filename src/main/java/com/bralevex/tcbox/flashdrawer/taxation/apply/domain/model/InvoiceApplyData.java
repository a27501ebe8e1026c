/*
 * Mutable holder for one invoice application, whose public fields callers fill in directly before
 * wrapping it in ApplyInvoiceUseCase.ApplyParams.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model;

import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;

import java.util.Date;

/**
 * 发票申领数据
 */

public class InvoiceApplyData {

    /**
     * 申领方式：1-自领
     */
    public static final int APPLY_WAY_BY_SELF = 1;
    /**
     * 申领方式：2-邮寄
     */
    public static final int APPLY_WAY_BY_EXPRESS = 2;

    /**
     * 发票类型
     */
    public String fpLxDm;
    /**
     * 份数
     */
    public int quantity;
    /**
     * 发票种类
     */
    public String fpZlDm;
    /**
     * 日期
     */
    public Date date;
    /**
     * 证件类型
     */
    public String zjLx;
    /**
     * 证件号码
     */
    public String zjHm;
    /**
     * 经办人姓名
     */
    public String jbrXm;
    /**
     * 领票方式: 1-自领, 2-邮寄
     */
    public int lpFs;
    /**
     * 涉税事项
     */
    public String slSm;
    /**
     * 收件人
     */
    public ReceiverInfo sjr;

    /**
     * 构造函数
     */
    public InvoiceApplyData(){
        // Starts with an empty ReceiverInfo so sjr can be filled without a null check; the other
        // fields keep Java defaults (null, 0) until set.
        sjr = new ReceiverInfo();
    }

}
