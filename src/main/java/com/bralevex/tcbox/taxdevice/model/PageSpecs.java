/*
 * Describes how an invoice's page is laid out: how many items fit on a page, how wide a line is in
 * item names, and how many lines one item name may use. It also stores the maximum total amount
 * and the decimal places. The size fields are fixed when the object is built; the amount and
 * decimal places are set later through the chained setters.
 */
package com.bralevex.tcbox.taxdevice.model;

import com.bralevex.tcbox.taxation.arith.TaxPlaces;

import java.math.BigDecimal;

public final class PageSpecs {
    public final String fpLxDm;
    public final String ggDm;       // 规格代码

    public final int pageSize;
    public final int itemNameSize;
    public final int itemLineSize;
    public final int itemLines;     // 一个项目分成几行

    public int kpLx = 0;
    public BigDecimal maxTotalAmount = BigDecimal.ZERO;
    public final TaxPlaces decimalPlaces = new TaxPlaces();
    public int receiverLength = 20;

    public PageSpecs(String fpLxDm, String ggDm, int pageSize, int itemNameSize, int itemLineSize) {
        this.fpLxDm = fpLxDm;
        this.ggDm = ggDm;
        this.pageSize = pageSize;
        this.itemNameSize = itemNameSize;
        this.itemLineSize = itemLineSize;
        // Integer division gives the number of lines, e.g. 38 / 19 = 2. A zero line size gives 0
        // lines instead of a division by zero.
        this.itemLines = itemLineSize != 0 ? itemNameSize / itemLineSize : 0;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Measures the name in width units, where ASCII counts 1 and any other character 2, then
     * rounds up to whole lines and limits the result to 1..itemLines. Example with sizes 38/19:
     * six Chinese characters count 12 units, 12 / 19 = 0 remainder 12, so 1 line; twenty such
     * characters count 40 units, which gives 3 lines, limited to 2.
     */
    public int getLinesOfItemName(final String itemName) {
        if (itemName == null)
            return 1;

        if (itemLineSize == 0)
            return 1;

        int length = 0;
        for (int index = 0; index < itemName.length(); ++index) {
            if (itemName.charAt(index) < 128)           // normal character
                ++length;
            else
                length += 2;                            // chinese character
        }

        int lines = length / itemLineSize;
        if (length % itemLineSize != 0)
            lines++;

        if (lines == 0) {
            lines = 1;
        } else if (lines > itemLines) {
            lines = itemLines;
        }

        return lines;
    }

    public PageSpecs setMaxTotalAmount(final String maxTotalAmount) {
        // Parsed with BigDecimal(String), so text that is not a number throws
        // NumberFormatException.
        this.maxTotalAmount = new BigDecimal(maxTotalAmount);
        return this;
    }

    public PageSpecs setTaxPlaces(final TaxPlaces taxPlaces) {
        // The final field keeps the same TaxPlaces object; only its values are loaded from the
        // argument.
        this.decimalPlaces.replace(taxPlaces);
        return this;
    }
}
