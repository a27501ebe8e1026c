/*
 * Holds the untaxed amount, tax and tax-inclusive total as BigDecimal; the instance initializer
 * sets each to zero, so a new object is already a valid all-zero result; replace copies the three
 * references from another instance and returns this so calls can be chained.
 */
package com.bralevex.tcbox.taxation.arith;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaxAmount implements Serializable {
    public BigDecimal amount;
    public BigDecimal taxAmount;
    public BigDecimal totalAmount;

    {
        amount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
    }

    public TaxAmount replace(TaxAmount another) {
        amount = another.amount;
        taxAmount = another.taxAmount;
        totalAmount = another.totalAmount;
        return this;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("TaxAmount{");
        buffer.append("amount=").append(amount);
        buffer.append(", taxAmount=").append(taxAmount);
        buffer.append(", totalAmount=").append(totalAmount);
        buffer.append("}");
        return buffer.toString();
    }
}
