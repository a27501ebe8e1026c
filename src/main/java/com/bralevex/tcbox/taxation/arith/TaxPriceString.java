/*
 * Keeps the unit price, tax rate and tax-inclusive price as strings, with helpers that test the
 * two price fields for a zero-like value.
 */
package com.bralevex.tcbox.taxation.arith;

import java.io.Serializable;

/**
 * 字符串形式的单价、税率、含税单价
 */
public final class TaxPriceString implements Serializable {

    public String price = "0";     // 单价
    public String rate = "0";      // 税率
    public String taxPrice = "0";  // 含税单价

    public TaxPriceString() {
        this.price = "0";
        this.rate  = "0";
        this.taxPrice = "0";
    }

    public TaxPriceString(String price, String rate, String taxPrice) {
        this.price = price;
        this.rate = rate;
        this.taxPrice = taxPrice;
    }

    /**
     * True if either price field counts as zero; rate is never checked.
     */
    public boolean isZero() {
        return (isZeroPrice() || isZeroTaxPrice());
    }

    public boolean isZeroPrice() {
        return isZero(price);
    }

    public boolean isZeroTaxPrice() {
        return isZero(taxPrice);
    }

    /**
     * Matches only null, empty, "0" and "0.00"; values such as "0.0" or "0.000" are not treated as
     * zero.
     */
    public boolean isZero(String value) {
        return value == null || value.isEmpty() || "0".equals(value) || "0.00".equals(value);
    }

    /**
     * Sets empty strings rather than "0", and isZero still treats them as zero.
     */
    public void reset() {
        this.price    = "";
        this.rate     = "";
        this.taxPrice = "";
    }

    public TaxPriceString copy() {
        return new TaxPriceString(this.price, this.rate, this.taxPrice);
    }

    @Override
    public String toString() {
        return "TaxPriceString{" +
                "price='" + price + '\'' +
                ", rate='" + rate + '\'' +
                ", taxPrice='" + taxPrice + '\'' +
                '}';
    }
}
