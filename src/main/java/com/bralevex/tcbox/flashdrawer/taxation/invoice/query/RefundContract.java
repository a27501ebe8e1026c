/*
 * Declares the view and presenter interfaces for a refund screen that, like FpcxContract, queries
 * a stock list and prompts for a bspkl; doRefundInvoice takes its count as an int.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

/**
 * 发票回收Contract
 */

public class RefundContract {

    public static interface View2 extends BaseView<Presenter> {

        boolean isActive();

        void showEnterBspkl();

        void showInvoiceInfo(List<InvoiceStock> list);

        void showRefundInvoice(String content);

        void showQueryInvoiceFailed(String content);

        void showRefundInvoiceFailed(String content);
    }

    /**
     * Package-private, unlike View2, so only code in this package can refer to this presenter
     * type.
     */
    interface Presenter extends BasePresenter {

        boolean hasBspkl();

        void setBspkl(String pwd);

        boolean hasBsp();

        void doQueryInvoiceList();

        void cancelQueryInvoiceList();

        void doRefundInvoice(String fpdm, String qshm, int count);

        void emptyBspkl();
    }
}
