/*
 * Pairs the view and presenter for the upload screen: the presenter fetches a Counter for an
 * invoice type and starts an upload, and reports each result through a success and a failure
 * method on the view.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.invoice.model.Counter;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public class UnsentInvoiceContract {

    interface View2 extends BaseView<Presenter> {
        @Override
        boolean isActive();

        void showUploadSuccess(String data);

        void showUploadFailed(String msg);

        void showWscFpInfo(Counter invoiceSummary);

        void showWscFpInfoQueryFailed(String msg);
    }

    interface Presenter extends BasePresenter {

        void doQueryWscFp(String type);

        void cancelQueryWscFp();

        /**
         * blsc carries the count from the Counter the fragment last received.
         */
        void doUploadInvoice(String type,int blsc);

        void cancelUploadInvoice();

    }
}
