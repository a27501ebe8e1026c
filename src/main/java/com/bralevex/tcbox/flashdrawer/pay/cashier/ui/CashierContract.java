/*
 * The cashier screen's two sides as a presenter/view pair. The view calls Presenter methods to
 * charge an amount, query an order and edit the goods list. The presenter reports back through
 * View2 with pay results, the goods catalogue and recomputed totals.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.math.BigDecimal;
import java.util.List;

public interface CashierContract {
    interface Presenter extends BasePresenter {

        /**
         * CashierPresenter returns the total printed line count with the new goods added, or -1
         * when they would not fit.
         */
        int addTaxGoodsToLocal(List<TaxGoodsModel> goodsList, TaxGoodsModel newTaxGoods);

        int saveTaxGoods(List<TaxGoodsModel> goodsList);

        void queryTaxGoods(String keyword);

        void clearGoods();

        /***
         * 扫码前检测
         */
        ErrorInfo canDoPay();

        /***
         * 设置自由输入金额后,进行收款(要求用户先输入金额so,可以直接使用扫码)
         */
        void doPay(String authCode, double totalAmount, int wallet);

        /***
         *  开票直接收款,从开票界面获取金额
         * @param authCode
         */
        void doPay(String authCode);

        /***
         * 查询订单
         * @param bizOrderNunmber
         */
        void doQueryorder(String bizOrderNunmber);

    }

    interface View2 extends BaseView<Presenter> {
        void updateSkuList(List<TaxGoodsModel> goodsModelList);

        /**
         * The presenter calls this when a pay or query result is not yet final. ScanPayFragment
         * answers by querying that order again.
         */
        void waitPay(String bizOrderNumber);

        void showPaySuccess(OrderResult result);

        void showPayFailed(ErrorInfo errorInfo);

        void updateAmountInfo(BigDecimal amount, BigDecimal taxAmount, BigDecimal totalAmount);

        void showGoodsList(List<TaxGoodsModel> goodsModelList, TaxGoodsModel defaultGoodsModel);

        void showInvoicePageSpecs(PageSpecs pageSpecs);
    }
}
