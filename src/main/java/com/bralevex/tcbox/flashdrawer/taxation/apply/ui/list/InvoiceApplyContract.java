/*
 * Pairs the apply-list presenter, which queries records in a date range and backs out one record
 * by its serial, with the view callbacks for each outcome and for showing or hiding the apply
 * action.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.Date;
import java.util.List;

public class InvoiceApplyContract {
    public interface Presenter extends BasePresenter {
        void query(Date startDate,Date endDate);

        void backoutApply(String applySn);
    }

    public interface View2 extends BaseView<InvoiceApplyContract.Presenter> {
        void querySuccessful(List<InvoiceApplyInfo> applyInfoList);

        void queryFailed(ErrorInfo errorInfo);

        void backoutSuccessful();

        void backoutFailed(ErrorInfo errorInfo);

        void enabledApply(boolean enabled);

    }
}
