package com.bralevex.tcbox.flashdrawer.invoice.invalid.ui;

import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * Declares the contract between the blank-cancellation page and its presenter. The presenter runs
 * the cancel and remaining-invoice queries, the view shows each result or error, and isActive lets
 * the presenter skip updates to a view that is no longer attached.
 */
public class InvalidInvoiceContract {

    interface View2 extends BaseView<Presenter> {
        @Override
        boolean isActive();
        void showNullCalcelGet(InvalidInvoiceEntity entity);
        void showNullCalcelInfoError(String message);
        void updatePageTitle(String String);
        void showBuyInfo(String initNumber, String currentNumber, int buyCount);
        void showQueryInfoError(String message);
    }

    interface Presenter extends BasePresenter {
        void doNullCalcel(String invoiceCode, String invoiceNumber, String zfr, String currentType);
        void doQueryBuyInvoiceNumber(String domainType);
    }

}
