package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

/**
 * This class defines the presenter and view contracts for the <b>Get invoice</b> screen.
 * <p>
 * <b>领用发票（交付网络发票给纳税人）</b>的数据的界面控制器和视图之间的契约类。
 */
public class NetworkGetContract {

    /**
     * fs is a count of invoices; fpdm, qshm and zshm are passed as text.
     */
    public interface Presenter extends BasePresenter {
        void doNetworkGet(String fpdm, String qshm, String zshm, int fs);
        void queryNetInvoicesInfo();

        // other pre-defined methods
        void cancelAction();
    }

    /**
     * isActive gates every presenter callback; nothing is shown while it returns false.
     */
    public interface View2 extends BaseView<Presenter> {
        @Override
        boolean isActive();

        /**
         * Called after a successful distribution, once the list has already been refilled.
         */
        void showNetworkGet(String info);
        void showNetworkGetInfoError(String msg);

        void showNetInvoicesList(List<InvoiceBatch> netInvoicesList);
        void showNetInvoicesListError(String message);
    }
}
