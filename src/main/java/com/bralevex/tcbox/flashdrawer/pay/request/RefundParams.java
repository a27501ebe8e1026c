/*
 * Holds a refund request: the merchant order number of the payment and the refund amount, which is
 * kept as a string, unlike PayParams.srcAmt.
 */
package com.bralevex.tcbox.flashdrawer.pay.request;

public class RefundParams {
    private String bizOrderNumber;  // 商户交易流水
    private String srcAmt;          // 退款金额

    /**
     * With the no-argument constructor both fields stay null until set, and toString then prints
     * null for them.
     */
    public RefundParams() {
    }

    public RefundParams(String bizOrderNumber, String srcAmt) {
        this.bizOrderNumber = bizOrderNumber;
        this.srcAmt = srcAmt;
    }

    public String getBizOrderNumber() {
        return bizOrderNumber;
    }

    public void setBizOrderNumber(String bizOrderNumber) {
        this.bizOrderNumber = bizOrderNumber;
    }

    public String getSrcAmt() {
        return srcAmt;
    }

    public void setSrcAmt(String srcAmt) {
        this.srcAmt = srcAmt;
    }

    @Override
    public String toString() {
        return "RefundParams{" +
                "bizOrderNumber='" + bizOrderNumber + '\'' +
                ", srcAmt='" + srcAmt + '\'' +
                '}';
    }
}
