/*
 * Describes a numeric field's digit budget as total, integer and decimal digit counts. The
 * constructor rejects negative counts and any part larger than the total. TaxArith uses totals for
 * MathContext precision and decimals for rounding scale.
 */
package com.bralevex.tcbox.taxation.arith;

import java.io.Serializable;

public class DecimalPlace implements Serializable {
    public int totals;
    public int integers;
    public int decimals;

    /**
     * Integer digits default to 0, which always passes the integers check.
     */
    public DecimalPlace(int totals, int decimals) {
        this(totals, 0, decimals);
    }

    public DecimalPlace(int totals, int integers, int decimals) {
        if (totals < 0 || integers < 0 || decimals < 0) {
            throw new IllegalArgumentException("length params can not negative");
        }
        if (integers > totals) {
            throw new IllegalArgumentException("integers > totals");
        }
        if (decimals > totals) {
            throw new IllegalArgumentException("decimals > totals");
        }
        this.totals = totals;
        this.integers = integers;
        this.decimals = decimals;
    }

    public DecimalPlace copy() {
        return new DecimalPlace(totals, integers, decimals);
    }
}
