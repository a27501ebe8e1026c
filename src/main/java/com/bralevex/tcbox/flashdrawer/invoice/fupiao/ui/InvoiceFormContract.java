package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Contract between the invoice form view and its presenter. As in RedInvoiceContract, View2
 * receives its Presenter through BaseView.
 */
public interface InvoiceFormContract {

    /**
     * The values given to setdoName and setUploadTelAndReason are meant for the upload started by
     * uploadMessageInfo. The outcome reaches View2 as showUploadInfoSuccess or showUploadFail.
     */
    interface Presenter extends BasePresenter {

        /**
         * 上传发票数据到服务器
         */
        void uploadMessageInfo();

        /**
         * 设置发起人
         *
         * @param doName 发起人名字
         */
        void setdoName(String doName);

        /**
         * 设置上传的电话号码和备注信息
         *
         * @param telOrAddress 电话号码
         * @param bz           备注信息
         */
        void setUploadTelAndReason(String telOrAddress, String bz);

        /**
         * Cancel upload.
         */
        void cancelUpload();

        /**
         * Query purchaser by name.
         *
         * @param name 买方名称
         */
        void queryPurchaserByName(String name);

        /**
         * 设置销方信息。
         *
         * @param mcString   名称
         * @param nsrsbhString 纳税人识别号
         */
        void setSellerInfo(String mcString, String nsrsbhString);

        /**
         * 保存开票货物列表。
         *
         * @param goodsList 货物列表
         * @return 结果代码
         */
        int saveTaxGoods(List<TaxGoodsModel> goodsList);

        /**
         * Query tax goods.
         *
         * @param goodsSearchName the goods search name
         */
        void queryTaxGoods(String goodsSearchName);

        /**
         * Add tax goods to local.
         *
         * @param goodsList      the goods list
         * @param goodsSearchBar the goods search bar
         * @return the int
         */
        int addTaxGoodsToLocal(List<TaxGoodsModel> goodsList, TaxGoodsModel goodsSearchBar);

        /**
         * Check goods list error info.
         *
         * @return the error info
         */
        ErrorInfo checkGoodsList();

        /**
         * Gets goods list is load done.
         *
         * @return the goods list is load done
         */
        boolean getGoodsListIsLoadDone();

        /**
         * Parser title.
         *
         * @param content the content
         */
        void parserTitle(byte[] content);
    }

    /**
     * Implemented by the form screen, and driven by the Presenter above.
     */
    interface View2 extends BaseView<InvoiceFormContract.Presenter> {

        /**
         * 显示开票基本信息。
         *
         * @param invoice 基本信息
         */
        void showTaxInvoice(TaxInvoice invoice);

        /**
         * 设置受票方列表。
         *
         * @param purchaserModelList 受票方列表
         */
        void setPurchaserList(List<PurchaserModel> purchaserModelList);

        /**
         * 显示申请类型
         */
        void showApplyType(int applyType);

        /**
         * 显示受票方
         */
        void showPurchaser(PurchaserModel data);

        /**
         * All three arguments are BigDecimal, so swapping them still compiles. Pass them in order:
         * without tax, tax, then with tax.
         */
        void updateAmountInfo(BigDecimal amountNoTax, BigDecimal amountTax, BigDecimal amountWithTax);

        /**
         * Show invoice spec.
         *
         * @param invoiceSoftCode 发票代码
         * @param invoiceCap      发票能填写的数量
         * @param invoiceNumber   发票号码
         */
        void setInvoiceSpec(String invoiceSoftCode,int invoiceCap,String invoiceNumber);

        /**
         * Show page specs.
         *
         * @param pageSpecs the page specs
         */
        void showInvoicePageSpecs(PageSpecs pageSpecs);

        /**
         * Show invoice title msg.
         *
         * @param title the title
         */
        void showInvoiceTitleMsg(String title);

        /**
         * Update tax goods select list.
         *
         * @param goodsModelList the goods model list
         */
        void updateTaxGoodsSelectList(List<TaxGoodsModel> goodsModelList);

        /**
         * Show goods purchase list.
         *
         * @param list the list
         */
        void showGoodsPurchaseList(List<TaxGoodsModel> list);

        /**
         * Show upload info success.
         */
        void showUploadInfoSuccess();

        /**
         * Show upload tel and reason.
         *
         * @param tel the tel
         * @param mark the mark
         */
        void showUploadTelAndReason(String tel, String mark);

        /**
         * Failure counterpart of showUploadInfoSuccess. info is the text to show, and msgType is
         * passed as the caller gives it.
         */
        void showUploadFail(String info, int msgType);
    }
}
