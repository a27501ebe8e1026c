/*
 * Declares the two interfaces for the invoice query screen: a presenter that prints and cancels
 * invoices, and a view that shows the invoice, void results and print outcomes.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public class InvoiceQueryContract {

    interface View2 extends BaseView<Presenter> {

        @Override
        boolean isActive();

        void setTaxInvoice(TaxInvoiceModel invoice);

        void showFpZfSuccess(String message);

        void showFpZfFailed(ErrorInfo info);

        /**
         * Receives null on success or an error message on failure.
         */
        void showPrintInfo(String errorMeg);


    }

    interface Presenter extends BasePresenter {


        void doPrintInvoiceNumber(int taxIndex, String taxpayerId, String userSign, String pinCode);


        void doNullCalcel(String fpdm, String fphm, String fpzldm, String fpzfyy, String fpzfbz);
    }

}
