/*
 * Holds the outcome of a refund as strings: the order number of the payment being refunded, a
 * separate merchant order number for the refund itself, and the refund's wallet type and serial
 * number.
 */
package com.bralevex.tcbox.flashdrawer.pay.result;

public class RefundResult {
    private String bizOrderNumber;          // 原支付的商户交易流水
    private String refundBizOrderNumber;    // 退款商户交易流水
    private String walletType;              // 退款钱包类型
    private String walletSerialNumber;      // 退款流水号

    public String getBizOrderNumber() {
        return bizOrderNumber;
    }

    public void setBizOrderNumber(String bizOrderNumber) {
        this.bizOrderNumber = bizOrderNumber;
    }

    /**
     * This number belongs to the refund, while bizOrderNumber points back to the paid order.
     */
    public String getRefundBizOrderNumber() {
        return refundBizOrderNumber;
    }

    public void setRefundBizOrderNumber(String refundBizOrderNumber) {
        this.refundBizOrderNumber = refundBizOrderNumber;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    public String getWalletSerialNumber() {
        return walletSerialNumber;
    }

    public void setWalletSerialNumber(String walletSerialNumber) {
        this.walletSerialNumber = walletSerialNumber;
    }

    /**
     * Lists all four fields in single quotes, and unset ones show as null.
     */
    @Override
    public String toString() {
        return "RefundResult{" +
                "bizOrderNumber='" + bizOrderNumber + '\'' +
                ", refundBizOrderNumber='" + refundBizOrderNumber + '\'' +
                ", walletType='" + walletType + '\'' +
                ", walletSerialNumber='" + walletSerialNumber + '\'' +
                '}';
    }
}
