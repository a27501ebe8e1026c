/*
 * A mutable int holder that starts at zero, so several callers can share and update one count.
 */
package com.bralevex.tcbox.invoice.model;

public class Counter {
    public int count = 0;
}
