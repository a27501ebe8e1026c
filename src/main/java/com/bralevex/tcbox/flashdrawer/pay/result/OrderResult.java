/*
 * Holds one order as reported back: order number, wallet type, discount info, status, total
 * amount, paying account, wallet serial number and completion time, all kept as strings with
 * getters and setters. CashierMainFragment.showPaySuccess receives one but reads none of its
 * fields.
 */
package com.bralevex.tcbox.flashdrawer.pay.result;

public class OrderResult {
    private String bizOrderNumber;      // 商户交易流水
    private String walletType;          // 支付钱包类型
    private String discountList;        // 商家优惠信息
    private String txnStatus;           // 订单支付状态
    private String totalSrcAmt;         // 支付总金额
    private String payAccount;          // 支付账号
    private String walletSerialNumber;  // 支付流水
    private String completedTime;       // 交易完成时间

    /**
     * Every field starts as null, and the amount and time are kept as unparsed strings.
     */
    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getBizOrderNumber() {
        return bizOrderNumber;
    }

    public void setBizOrderNumber(String bizOrderNumber) {
        this.bizOrderNumber = bizOrderNumber;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    public String getDiscountList() {
        return discountList;
    }

    public void setDiscountList(String discountList) {
        this.discountList = discountList;
    }

    public String getTxnStatus() {
        return txnStatus;
    }

    public void setTxnStatus(String txnStatus) {
        this.txnStatus = txnStatus;
    }

    public String getTotalSrcAmt() {
        return totalSrcAmt;
    }

    public void setTotalSrcAmt(String totalSrcAmt) {
        this.totalSrcAmt = totalSrcAmt;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getWalletSerialNumber() {
        return walletSerialNumber;
    }

    public void setWalletSerialNumber(String walletSerialNumber) {
        this.walletSerialNumber = walletSerialNumber;
    }

    /**
     * Lists all eight fields, each in single quotes, and prints null for any that was never set.
     */
    @Override
    public String toString() {
        return "OrderResult{" +
                "bizOrderNumber='" + bizOrderNumber + '\'' +
                ", walletType='" + walletType + '\'' +
                ", discountList='" + discountList + '\'' +
                ", txnStatus='" + txnStatus + '\'' +
                ", totalSrcAmt='" + totalSrcAmt + '\'' +
                ", payAccount='" + payAccount + '\'' +
                ", walletSerialNumber='" + walletSerialNumber + '\'' +
                ", completedTime='" + completedTime + '\'' +
                '}';
    }
}
