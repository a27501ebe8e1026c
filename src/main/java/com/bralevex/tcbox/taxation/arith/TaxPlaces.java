/*
 * Holds the decimal-place settings for unit price, quantity, amount before tax and tax-inclusive
 * unit price, and builds them from an invoice type code or a roll-ticket spec code.
 * createWithFpLxDm handles FP_JUAN_PIAO by delegating to createWithJpGg with JPGG_CN_76x177. copy
 * and replace move all four settings through DecimalPlace.copy().
 */
package com.bralevex.tcbox.taxation.arith;

import com.bralevex.tcbox.data.TcboxConstants;

import java.io.Serializable;

public class TaxPlaces implements Serializable {

    // 单价
    public DecimalPlace price;
    // 数量
    public DecimalPlace quantity;
    // 不含税金额
    public DecimalPlace amount;
    // 含税单价
    public DecimalPlace taxPrice;

    /**
     * These defaults differ from the fallback branch of createWithFpLxDm, which uses (13, 8) for
     * taxPrice, not (13, 2).
     */
    public TaxPlaces() {
        price = new DecimalPlace(13, 8);
        taxPrice = new DecimalPlace(13, 2);
        quantity = new DecimalPlace(13, 8);
        amount = new DecimalPlace(13, 2);
    }

    public TaxPlaces copy() {
        TaxPlaces r = new TaxPlaces();
        r.replace(this);
        return r;
    }

    /**
     * Overwrites all four fields from v; a null v, or a null field in v, throws
     * NullPointerException.
     */
    public void replace(TaxPlaces v) {
        price = v.price.copy();
        taxPrice = v.taxPrice.copy();
        quantity = v.quantity.copy();
        amount = v.amount.copy();
    }

    public static TaxPlaces createWithFpLxDm(String fpLxDm) {
        TaxPlaces r = new TaxPlaces();
        // The constants sit on the left of equals, so a null code matches neither one and falls to
        // the last branch.
        if (TcboxConstants.FP_JUAN_PIAO.equals(fpLxDm)) {
            r = createWithJpGg(TcboxConstants.JPGG_CN_76x177);
        } else if (TcboxConstants.FP_DIAN_ZI_PIAO.equals(fpLxDm)) {
            r.price = new DecimalPlace(13, 6);
            r.taxPrice = new DecimalPlace(13, 6);
            r.quantity = new DecimalPlace(13, 6);
            r.amount = new DecimalPlace(13, 2);
        } else {
            r.price = new DecimalPlace(13, 8);
            r.taxPrice = new DecimalPlace(13, 8);
            r.quantity = new DecimalPlace(13, 8);
            r.amount = new DecimalPlace(13, 2);
        }
        return r;
    }

    public static TaxPlaces createWithJpGg(String jpGg) {
        TaxPlaces r = new TaxPlaces();
        // Only these three specs get the wider settings; any other value, null included, gets the
        // narrower set below.
        if (TcboxConstants.JPGG_CN_76x177.equals(jpGg) || TcboxConstants.JPGG_JX_76x127.equals(jpGg) || TcboxConstants.JPGG_AH_76x127.equals(jpGg)) {
            r.price = new DecimalPlace(11, 7, 3);
            r.taxPrice = new DecimalPlace(11, 7, 2);
            r.quantity = new DecimalPlace(8, 4, 2);
            r.amount = new DecimalPlace(10, 7, 2);
        } else {
            r.price = new DecimalPlace(9, 5, 3);
            r.taxPrice = new DecimalPlace(9, 5, 2);
            r.quantity = new DecimalPlace(7, 3, 2);
            r.amount = new DecimalPlace(8, 5, 2);
        }
        return r;
    }
}
