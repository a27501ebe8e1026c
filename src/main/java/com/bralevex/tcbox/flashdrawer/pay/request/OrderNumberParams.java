/*
 * Carries one merchant order number, bizOrderNumber, which names a single order in a request and
 * can be replaced after construction.
 */
package com.bralevex.tcbox.flashdrawer.pay.request;

public class OrderNumberParams {
    private String bizOrderNumber;  // 商户交易流水

    public OrderNumberParams(String bizOrderNumber) {
        this.bizOrderNumber = bizOrderNumber;
    }

    public String getBizOrderNumber() {
        return bizOrderNumber;
    }

    public void setBizOrderNumber(String bizOrderNumber) {
        this.bizOrderNumber = bizOrderNumber;
    }
}
