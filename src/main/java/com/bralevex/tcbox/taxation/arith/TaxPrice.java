/*
 * Mutable holder for a BigDecimal unit price, tax rate and tax-inclusive unit price; replace
 * shares the other object's references instead of building new values.
 */
package com.bralevex.tcbox.taxation.arith;

import java.io.Serializable;
import java.math.BigDecimal;

public final class TaxPrice implements Serializable {

    public TaxPrice() {
        this.price = BigDecimal.ZERO;
        this.rate = BigDecimal.ZERO;
        this.taxPrice = BigDecimal.ZERO;
    }

    public TaxPrice(BigDecimal price, BigDecimal rate, BigDecimal taxPrice) {
        this.price = price;
        this.rate = rate;
        this.taxPrice = taxPrice;
    }

    /**
     * True only when all three equal BigDecimal.ZERO under equals, which also compares scale, so a
     * value of 0.00 does not count as zero.
     */
    public boolean isZero() {
        return price.equals(BigDecimal.ZERO) && price.equals(taxPrice) && rate.equals(taxPrice);
    }

    public void replace(TaxPrice v) {
        this.price = v.price;
        this.rate = v.rate;
        this.taxPrice = v.taxPrice;
    }

    public BigDecimal price;     // 单价
    public BigDecimal rate;      // 税率
    public BigDecimal taxPrice;  // 含税单价

}
