package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * Contract between the invoice confirm page and its presenter.
 */
public interface InvoiceFillOutContract {

    interface Presenter extends BasePresenter {
        /**
         * 用户点击立即开票后,发送开票请求。
         */
        void makeInvoice();

        void makeInvoiceNormal();

        /**
         * 用户点击打印发票后，发送打印命令。
         */
        void printInvoice();

        /**
         * 还原场景，以便下次开具其它发票。
         */
        void clearLastInvoiceInfo();
    }

    /**
     * FillOutActivity checks for this type to tell that the confirm page is showing, and disables
     * the type popup there.
     */
    interface View2 extends BaseView<Presenter> {
        /**
         * Check if the view is active.
         *
         * @return A boolean value of the result
         */
        @Override
        boolean isActive();

        void showInvoice(TaxInvoiceModel invoice, int pos);

        /**
         * InvoiceConfirmFragment reads this spec inside showInvoice, so it has to be delivered
         * before the invoice.
         */
        void showFpGg(String fpGgType);

        void updateInvoiceResult(String invoiceNumCode, String invoiceNum);

        /**
         * Notify user when invoice was failed to make
         *
         * @param msg message detail
         */
        void showMakeFailed(String msg);


        /**
         * Notify user when invoice was printed successful
         *
         * @param msg message detail
         */
        void showPrintSuccessful(String msg);


        void showMakeSuccess(String msg);

        /**
         * Notify user when invoice was failed to print
         *
         * @param msg message detail
         */
        void showPrintFailed(String msg);

        /**
         * In proxy mode, the confirm page hides the "next invoice" button after printing, and back
         * ends the whole flow.
         */
        void setProxyMode(boolean proxyMode);

    }
}
