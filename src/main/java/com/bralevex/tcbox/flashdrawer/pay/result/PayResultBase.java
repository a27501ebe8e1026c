package com.bralevex.tcbox.flashdrawer.pay.result;

/**
 * Empty base type that adds no state or behaviour of its own.
 */
public class PayResultBase {
}
