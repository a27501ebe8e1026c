/*
 * Defines the contract between the normal invoice fill-out screen and its presenter. The presenter
 * takes queries and edits (purchaser, goods, remark, tax tag, invoice title and seller data), and
 * answers through the NormalInvoiceView callbacks: errors, invoice code and number, make date,
 * amount totals, page specs, goods and purchaser lists, and enterprise info. The presenter's check
 * methods return an ErrorInfo, so the caller decides how to show a failed check.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface NormalInvoiceContract {

    /**
     * Passive side of the contract, bound to its NormalInvoicePresenter through BaseView; each
     * method only shows or updates state that the presenter pushes.
     */
    interface NormalInvoiceView extends BaseView<NormalInvoicePresenter> {
        //显示查询错误信息
        void showQueryInvoiceError(String msg);

        //发票号码空
        void showQueryInvoiceNumberNull();

        //显示发票号码和发票代码
        void showInvoiceNumber(String invoiceNumber, String invoiceCode);

        //显示开票日期
        void showMakeDate(Date makeInvoiceDate);

        //更新金额信息（合计，税额，价税合计）
        void updateAmountInfo(BigDecimal totalAmount, BigDecimal totalTax, BigDecimal totalAmountWithTax);

        //设置发票页面规格
        void setInvoicePageSpecs(PageSpecs invoicePageSpecs);

        //显示可用的商品列表
        void showGoodsPurchaseList(List<TaxGoodsModel> taxGoodsInfoList);

        //更新商品信息列表
        void updateTaxGoodsSelectList(List<TaxGoodsModel> taxGoodsInfoList);

        //设置商品信息是否可编辑
        void setGoodsEditEnable(boolean enable);

        void showDzKpXe(BigDecimal dzKPXE);

        //显示购方信息
        void showPurchaser(PurchaserModel purchaser);

        //设置购方信息列表
        void setPurchaserList(List<PurchaserModel> purchaserList);

        //显示发票抬头备注信息
        void showRemark(String remark);

        //显示企业的信息
        void showEnterpriseInfo(EnterpriseInfo enterpriseInfo);

        void checkSpbmbbhSuccess();

        void updateSpbmbbhAgain();

        void showInvoiceTitleMsg(String message);

        /**
         * Receives both the list position and the goods model, so the view can restore or flag
         * that row.
         */
        void showUndeleteTaxGoods(int position, TaxGoodsModel taxGoodsInfo);
    }

    /**
     * Presenter side; the view calls it for user actions and reads back results through the
     * NormalInvoiceView methods.
     */
    interface NormalInvoicePresenter extends BasePresenter {

        //查询购方信息
        void queryPurchaserByName(String purchaserName);

        //查询商品信息
        void queryTaxGoods(String goodsName);

        //保存购方信息
        void savePurchaser(PurchaserModel purchaser);

        //保存抬头备注
        void saveRemark(String remark);

        //保存项目信息
        int saveTaxGoods(List<TaxGoodsModel> taxGoodsList);

        //更新商品编码表信息
        void updateSpbmbbh();

        void queryPurchaserNumbers();

        //保存发票标签信息
        void saveTaxTag(String taxTagId);

        //解析票种信息
        void parserTitle(byte[] ticketInfo);

        //更新票种数据
        void updateTitle(InvoiceTitle title);
        //设置发票种类
        void setFplxdm(String fplxdm);
        //更新销方信息
        void setXfDzYhXx(String xfDzYhXx, String tax_account_bank_no);

        void setPayeeAndDrawerAndChecker(String payee, String drawer, String checker);

        ErrorInfo checkPurchaser(PurchaserModel purchaser);

        /**
         * Lets the view check whether the goods list has finished loading before it relies on it.
         */
        boolean getGoodsListIsLoadDone();

        ErrorInfo checkGoodsList();

    }

}
