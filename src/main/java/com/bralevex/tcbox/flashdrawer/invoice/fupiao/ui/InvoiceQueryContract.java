/*
 * Declares the pairing between an invoice query screen and its presenter. The view receives either
 * the queried invoice or an error. The presenter takes an invoice code and number and reports back
 * through those two view callbacks.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public final class InvoiceQueryContract {

    interface View2 extends BaseView<Presenter> {

        void showInvoice(TaxInvoice invoice);

        void showQueryInvoiceFailed(ErrorInfo errorInfo);

    }

    interface Presenter extends BasePresenter{

        /**
         * 查询正票明细
         */
        void queryInvoice(String invoiceCode, String invoiceNo);

    }

}
