/*
 * Serializable holder of a text string and a hasNext flag, both public and mutable.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model;

import java.io.Serializable;

public class ValueObject implements Serializable {
    public String text;
    public boolean hasNext;

    public ValueObject(String text, boolean hasNext) {
        this.text = text;
        this.hasNext = hasNext;
    }
}
