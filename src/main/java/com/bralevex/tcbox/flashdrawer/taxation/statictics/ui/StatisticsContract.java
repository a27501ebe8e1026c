/*
 * Pairs the statistics view and presenter interfaces: InvoiceStatisticsFragment implements View2,
 * and a Presenter receives the invoice type code, year and month to query, answering through
 * showStatisticsInfo or showQueryInfoError.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.ui;

import com.bralevex.tcbox.taxation.model.InvoiceStatistics;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * 定义约定/契约类
 */
public class StatisticsContract {
    interface View2 extends BaseView<Presenter> {
        String[] getInvoiceDataList();

        void showStatisticsInfo(InvoiceStatistics info);

        void showQueryInfoError(String msg);

        @Override
        boolean isActive();
    }

    interface Presenter extends BasePresenter {

        /**
         * Arguments follow the order of InvoiceSummaryUseCase.Params: type code, year, then month.
         */
        void doQueryFpHzXx(String fpLxDm, int tjnd, int ssyf);

        void cancelQueryFpHzXx();
    }
}
