/*
 * Declares the view and presenter pair for the RedInvoiceInfo query screen. The presenter runs a
 * date-range query and a single-invoice query, and the view receives a result list, one invoice, a
 * message or an error. BaseView supplies setPresenter and isActive.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.Date;
import java.util.List;

public interface InvoiceContract {

    interface View2 extends BaseView<Presenter> {
        void showQueryRubricInfo();

        void showRubricInfo(List<RedInvoiceInfo> redInvoiceInfos);

        void showQueryRubricInfoFailed(ErrorInfo errorInfo);

        void showQueryInvoiceFail(String message, int errCode);

        void showQueryInvoiceSuccess(TaxInvoice invoice);

        void showMessage(String message, boolean closeProgress);
    }

    interface Presenter extends BasePresenter {
        void queryInvoice(String invoiceForm, String invoiceNum);

        void queryRubricInfo(Date start, Date end);
    }
}
