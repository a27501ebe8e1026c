/*
 * Pairs the view and presenter interfaces for the invoice-number query screen: the presenter
 * starts queries and the other device requests, and reports each outcome back through one success
 * and one failure callback on the view.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public class InvoiceQueryContract3 {
    /**
     * InvoiceQueryPresenterImpl calls these show methods only while isActive returns true.
     */
    interface View2 extends BaseView<Presenter> {

        @Override
        boolean isActive();

        void showQueryInfo(List<TaxInvoice> invoices);

        void showQueryInfoError(String msg);

        void showNullCalcelGet(InvalidInvoiceEntity entity,String code);

        void showNullCalcelInfoError(String msg);

        void showPrintInfo();

        void showPrintInfoError(String msg);
    }

    interface Presenter extends BasePresenter {

        void doPrintInvoiceNumber(int serviceType, String pin, String taxPayerId, String fileOfUPselfKey);

        void doNullCalcel(String pin, String number, String invoiceNumber, String reason);

        void doQueryInvoice(String type, String code, String startNumber, String endNumber);

        void cancelQueryInvoice();
    }
}
