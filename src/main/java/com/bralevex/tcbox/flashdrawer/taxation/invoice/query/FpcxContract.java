/*
 * Declares the presenter and view of the invoice query and distribute screen. In
 * BspInvoicePresenter, doBSPFPCX answers through showGetInfo or showGetInfoError, doBspFpFf
 * answers through showInvoiceDistributeGet or showInvoiceDistributeError, and failed calls may
 * trigger showEnterBspKl.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

/**
 * 发票查询Contract
 */

public class FpcxContract {

    public interface Presenter extends BasePresenter {

        boolean hasBspkl();

        void setBspkl(String bspkl);

        void doBspFpFf(String fpdm, String qshm, String fpfs);

        void doBSPFPCX();

        void cancelBspFpCx();

        void emptyBspkl();

    }

    public interface View2 extends BaseView<Presenter> {

        /**
         * The presenter checks this before each callback, so results for a view that has gone are
         * dropped.
         */
        boolean isActive();

        void showEnterBspKl();

        void showInvoiceDistributeGet(String content);

        void showInvoiceDistributeError(String content);

        void showGetInfo(List<InvoiceStock> invoiceStocks);

        void showGetInfoError(String content);

    }
}
