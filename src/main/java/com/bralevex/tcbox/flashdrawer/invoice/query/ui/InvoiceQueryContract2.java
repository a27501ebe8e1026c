/*
 * Declares the presenter and view contract for the invoice query list. QueryPresenter takes query,
 * cancel, void, verify-failed query and reprint requests, and QueryView receives each result or
 * its error text. InvoiceQueryFragment implements QueryView.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.Date;
import java.util.List;

public class InvoiceQueryContract2 {

    /**
     * Package-private, so presenters implementing it must live in this package.
     */
    interface QueryPresenter extends BasePresenter {

        void doQueryInvoice(String fplxdm, Date startTime, Date endTime);

        void cancelQueryInvoice();

        void doNullCalcel(String fpDm, String fpHm, String zfsj, String fplxdm);

        void queryVerifyFailed(String fpLxCode);

        void doPrintInvoiceNumber(int position, String zyspmc, String kpr, String fplx);
    }

    public interface QueryView extends BaseView<QueryPresenter> {

        @Override
        boolean isActive();

        void showNullCalcelGet(InvalidInvoiceEntity invalidInvoiceEntity,String position);

        void showNullCalcelInfoError(String info);

        void showPrintInfo();

        void showPrintInfoError(String info);

        void showQueryInfo(List<TaxInvoice> tablist);

        void showQueryInfoError(String info);
    }

}
