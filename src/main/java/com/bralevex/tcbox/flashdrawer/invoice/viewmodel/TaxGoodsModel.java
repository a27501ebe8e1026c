/*
 * Holds one goods line as public fields for display and editing. It keeps prices and amounts as
 * strings and two tax arithmetic objects for discounts. copy makes an independent copy that can be
 * edited without changing the source line. The isEmpty checks treat missing and numeric-zero
 * values alike, and isSameSpbm decides whether two lines are the same item.
 */
package com.bralevex.tcbox.flashdrawer.invoice.viewmodel;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.taxation.arith.TaxAmountString;
import com.bralevex.tcbox.taxation.arith.TaxPriceString;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A goods line as the invoice pages show and edit it: amounts are display strings, rates are
 * percent strings such as "13%". TaxGoodsHelper converts it to and from TaxGoods.
 */
public class TaxGoodsModel implements Serializable {
    /**
     * Copied as-is by copy and not part of isSameSpbm.
     */
    public int oid;
    public String name = "";
    public String taxCode = "";
    public String zxCode = "";
    public String spbmJc = "";
    public String price = "";           // 不含税单价
    public String taxPrice = "";        // 含税单价
    public String showPrice = "";       // 列表显示的单价
    public String quantity = "";
    public String unit = "";
    public String ggxh = "";            // 规格型号
    /**
     * A percent string such as "13%".
     */
    public String taxrate = "";
    public String amount = "";
    public String taxAmount = "";
    public String totalAmount = "";
    public String discount = "";        // 折扣率，百分数
    public String discountTotal = "";
    public boolean hsbz = true;         // 含税标志
    public int lslbs;
    public int yhzcbs;
    public String zzstsgl = "";
    public String jm = "";              // 名称拼音
    public String firstLetter = "";
    public boolean isDiscount;
    public boolean isShowAsDiscount;
    /**
     * A mutable list, so copy gives the copy a list of its own.
     */
    public List<Float> kysl = new ArrayList<>();
    /**
     * A mutable object; copy duplicates it through its own copy method.
     */
    public TaxAmountString discountAmount = new TaxAmountString();
    public TaxPriceString discountPrice = new TaxPriceString();

    public TaxGoodsModel(String name) {
        this.name = name;
    }

    /**
     * Strings and primitives can be shared because they are immutable or copied by value. Only
     * kysl, discountAmount and discountPrice need fresh instances.
     */
    public TaxGoodsModel copy() {
        TaxGoodsModel copy = new TaxGoodsModel(name);
        copy.oid = oid;
        copy.taxCode = taxCode;
        copy.zxCode = zxCode;
        copy.spbmJc = spbmJc;
        copy.price = price;
        copy.taxPrice = taxPrice;
        copy.showPrice = showPrice;
        copy.quantity = quantity;
        copy.unit = unit;
        copy.ggxh = ggxh;
        copy.taxrate = taxrate;
        copy.amount = amount;
        copy.taxAmount = taxAmount;
        copy.totalAmount = totalAmount;
        copy.discount = discount;
        copy.discountTotal = discountTotal;
        copy.hsbz = hsbz;
        copy.lslbs = lslbs;
        copy.yhzcbs = yhzcbs;
        copy.zzstsgl = zzstsgl;
        copy.jm = jm;
        copy.firstLetter = firstLetter;
        copy.isDiscount = isDiscount;
        copy.isShowAsDiscount = isShowAsDiscount;
        // The Float elements are shared, but adding to or removing from either list leaves the
        // other list unchanged.
        copy.kysl = new ArrayList<>(kysl);
        copy.discountAmount = discountAmount.copy();
        copy.discountPrice = discountPrice.copy();
        return copy;
    }

    /** The same goods item: the same own code and tax code. */
    public boolean isSameSpbm(TaxGoodsModel other) {
        // Both codes must match. A null other gives false, and this line's zxCode and taxCode must
        // not be null.
        return other != null && zxCode.equals(other.zxCode) && taxCode.equals(other.taxCode);
    }

    public String getFullName() {
        return InvoiceTaxSettings.getGoodsFullName(spbmJc, name);
    }

    public boolean isEmptyPrice() {
        // A price counts as empty only when both the untaxed and the taxed unit price are empty or
        // zero.
        return isEmptyValue(price) && isEmptyValue(taxPrice);
    }

    public boolean isEmptyQuantity() {
        return isEmptyValue(quantity);
    }

    public boolean isEmptyTaxAmount() {
        return isEmptyValue(taxAmount);
    }

    public boolean isEmptyTotalAmount() {
        return isEmptyValue(totalAmount);
    }

    private static boolean isEmptyValue(String value) {
        // Null, "" and any value that parses to zero, such as "0.00", all count as empty; the
        // non-empty check comes first so parseBigDecimal never sees null or "".
        return value == null || value.isEmpty() || TaxNumberFormat.parseBigDecimal(value).signum() == 0;
    }
}
