package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceSummaryRecord;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 *  red invoice contract
 */

public interface RedInvoiceContract {

    /**
     * Each query reports back through the matching View2 method.
     */
    interface Presenter extends BasePresenter {

        /**
         * 开始查询发票信息
         */
        void doQueryInvoiceNumber(String code, String beginNumber, String endNumber);

        void cancelQueryInvoice();

        /**
         * The result arrives in showHzJe or showHzJeFailed, and cancelQueryHzJe stops it.
         */
        void doQueryHzJe(String fhzsbm, String fhzfphm);

        /**
         * Cancel query hz je info
         */

        void cancelQueryHzJe();

        /**
         * 查询发票代码
         * @param fplxdm 发票类型代码
         */
        void queryDqFpDm(String fplxdm);
    }

    /**
     * Results reach this view only while isActive returns true.
     */
    interface View2 extends BaseView<Presenter> {

        /**
         * 准备查询发票数据。
         */
        void showWaitingQuery();

        /**
         * 显示发票信息
         * @param invoice 查询到的发票
         */
        void showInvoice(TaxInvoice invoice);

        /**
         * 展示发票信息查询失败界面
         */
        void showQueryInfoFailed(ErrorInfo info);

        /**
         * 当汇总信息获取成功
         * @param summaryRecord 汇总信息
         */
        void showHzJe(InvoiceSummaryRecord summaryRecord);

        /**
         * 当汇总信息获取失败时。
         *
         * @param info 失败错误信息
         */
        void showHzJeFailed(ErrorInfo info);

        /**
         * 清除之前的所有显示数据，如发票列表。
         */
        void clearView();

        /**
         * 查询当前发票代码
         */
        void showQueryDqFpDm();

        /**
         * 当前发票代码
         * @param detailFpDm 当前发票代码
         */
        void showDqFpDm(String detailFpDm);

        /**
         * 展示当前发票代码错误信息
         * @param info 错误原因
         */
        void showDqFpDmFailed(ErrorInfo info);

        /**
         * RedInvoicePresenter checks this before every callback and drops the result when it is
         * false.
         */
        @Override
        boolean isActive();
    }
}
