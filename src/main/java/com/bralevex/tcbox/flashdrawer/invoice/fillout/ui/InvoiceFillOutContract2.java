/*
 * Declares the contract between an invoice fill-out screen and its presenter: FillOutPresenter
 * takes the screen's inputs and requests (purchaser, title data, goods lines, remark, limits),
 * while FillOutView, typed through BaseView to that presenter, is called back to show dates,
 * purchaser, goods, totals, invoice numbers and query outcomes. Only signatures are declared, so
 * call order and the meaning of the int results are left to the implementations.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface InvoiceFillOutContract2 {
    public interface FillOutPresenter extends BasePresenter {
        public void setMaxInvoiceLines(int lines);

        public void setPayeeAndDrawer(String payee, String drawer);

        public void setRemark(String remark);

        public void setFplxdm(String fplxdm);

        public void updateTitle(InvoiceTitle title);

        public void savePurchaser(PurchaserModel taxPurchaser);

        public void queryPurchaserByName(String title);

        public void updateSpbmbbh();

        public void queryTaxGoods(String dateTime);

        public int saveTaxGoods(List<TaxGoodsModel> src);

        public int addTaxGoodsToLocal(List<TaxGoodsModel> src, TaxGoodsModel dst);

        /**
         * Takes raw bytes, whereas updateTitle takes an already built InvoiceTitle.
         */
        public void parserTitle(byte[] data);

        public void prepare();

        /**
         * Validation results come back as an ErrorInfo value, one check for the purchaser and one
         * for the goods list.
         */
        public ErrorInfo checkPurchaser(PurchaserModel taxPurchaser);

        public ErrorInfo checkGoodsList();

        public boolean getGoodsListIsLoadDone();

        public void queryInvoiceNumbers();

    }

    public interface FillOutView extends BaseView<FillOutPresenter> {
        public void setInvoiceSpec(String goodLen, int kpxm, String spbsq);

        public void showMakeDate(Date data);

        public void showPurchaser(PurchaserModel taxPurchaser);

        public void showInvoiceTitleMsg(String title);

        public void showInvoicePageSpecs(PageSpecs pageSpecs);

        public void showEnterpriseInfo(EnterpriseInfo info);

        public void updateTaxGoodsSelectList(List<TaxGoodsModel> data);

        /**
         * Receives all three BigDecimal totals in one call rather than one at a time.
         */
        public void updateAmountInfo(BigDecimal sumJe, BigDecimal sumSE, BigDecimal sumJshj);

        public void showGoodsPurchaseList(List<TaxGoodsModel> taxGoodsList);

        public void showInvoiceNumber(String fpdm, String fphm);

        /**
         * The only view method that returns a value, letting the presenter read state from the
         * view.
         */
        public boolean hasRemark();

        public void showQueryInvoiceNumberNull();

        public void showQueryInvoiceError(String error);

        public void setPurchaserList(List<PurchaserModel> data);

        public void updateSpbmbbhAgain();

        public void checkSpbmbbhSuccess();

        public void showUndeleteTaxGoods(int position, TaxGoodsModel taxGoods);

        public void showDzKpXe(BigDecimal dat);

    }
}
