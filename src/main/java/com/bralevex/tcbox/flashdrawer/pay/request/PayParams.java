/*
 * Holds one pay request in public fields whose defaults are zero or empty. toString leaves out
 * bizOrderNumber, and the default walletType of 0 matches neither constant.
 */
package com.bralevex.tcbox.flashdrawer.pay.request;

public final class PayParams {
    public static final int WALLET_ALIPAY = 1;  // 支持：支付宝
    public static final int WALLET_WX     = 2;  // 支持：微信

    public double srcAmt = 0;
    public String qrcode = "";
    public int walletType = 0;      // 支付方式
    public int isAsynchronous = 0;
    public String bizOrderNumber = "";  // 商家订单号

    @Override
    public String toString() {
        return "PayParams{" +
                "srcAmt=" + srcAmt +
                ", qrcode='" + qrcode + '\'' +
                ", walletType=" + walletType +
                ", isAsynchronous=" + isAsynchronous +
                '}';
    }
}
