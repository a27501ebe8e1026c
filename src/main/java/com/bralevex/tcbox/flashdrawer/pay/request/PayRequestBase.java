package com.bralevex.tcbox.flashdrawer.pay.request;

/**
 * Empty base type that adds no state or behaviour of its own.
 */
public class PayRequestBase {
}
