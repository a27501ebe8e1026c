/*
 * Orders TaxInvoice objects ascending by their date field, and by their time field only when the
 * dates compare equal.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.sort;

import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.util.Comparator;

public class InvoiceDateComparator implements Comparator<TaxInvoice> {

    @Override
    public int compare(TaxInvoice o1, TaxInvoice o2) {
        int rs = o1.date.compareTo(o2.date);
        if (rs != 0) return rs;
        rs = o1.time.compareTo(o2.time);
        return rs;
    }
}
