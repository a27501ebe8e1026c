/*
 * Callback for the end of invoice making: it receives either a finished TaxInvoiceModel or a user
 * cancel. EMPTY ignores both calls, so holders need no null checks.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;

public interface InvoiceMakeListener {

    InvoiceMakeListener EMPTY = new InvoiceMakeListener() {
        @Override
        public void onMakeDone(TaxInvoiceModel invoice) {

        }

        @Override
        public void onUserCanceled() {

        }
    };

    void onMakeDone(TaxInvoiceModel invoice);

    void onUserCanceled();
}
