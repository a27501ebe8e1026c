/*
 * String form of the three amounts, as filled by TaxArith.taxAmountToString; fields start empty,
 * reset returns them to empty, and copy makes a new holder with the same string values.
 */
package com.bralevex.tcbox.taxation.arith;

import java.io.Serializable;

public class TaxAmountString implements Serializable {
    public String amount = "";
    public String taxAmount = "";
    public String totalAmount = "";

    public boolean isZero() {
        // Only the total is checked, and only null, empty, "0" or "0.00" count as zero, so "0.000"
        // or "-0.00" are not zero here.
        return totalAmount==null || totalAmount.isEmpty() || "0".equals(totalAmount) || "0.00".equals(totalAmount);
    }

    public void reset() {
        amount = "";
        taxAmount = "";
        totalAmount = "";
    }

    public TaxAmountString copy() {
        TaxAmountString another = new TaxAmountString();
        another.amount = this.amount;
        another.taxAmount = this.taxAmount;
        another.totalAmount = this.totalAmount;
        return another;
    }

    @Override
    public String toString() {
        return "TaxAmountString{" +
                "amount='" + amount + '\'' +
                ", taxAmount='" + taxAmount + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                '}';
    }
}
