package com.bralevex.tcbox.flashdrawer.pay.request;

/**
 * Bill download request: the day (yyyy-MM-dd) whose orders are wanted; with none, every order.
 */
public class PayRequestBase {
    public String billDate;
}
