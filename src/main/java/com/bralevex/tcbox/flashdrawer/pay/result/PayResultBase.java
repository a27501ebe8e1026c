package com.bralevex.tcbox.flashdrawer.pay.result;

import java.util.List;

/**
 * Result of a bill download: the orders of the bill.
 */
public class PayResultBase {
    public List<OrderResult> orders;
}
