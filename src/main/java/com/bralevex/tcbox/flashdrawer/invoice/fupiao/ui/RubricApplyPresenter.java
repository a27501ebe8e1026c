/*
 * Drives the red-letter application form. start() turns applyDetail.mShareInvoice into a negated
 * invoice, prepares goods models, prices and parties, and pushes everything to the view. After
 * that, view callbacks edit the same invoice, checkGoodsList validates it, and uploadMessageInfo
 * submits it with the reason and phone. Async work runs through useCaseHandler, and most callbacks
 * return early when the view is no longer active. start() must run before any method that touches
 * invoice or pageSpecs, since both are null until then.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.PinyinHelper;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.model.MessageApplyInfo;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.SubmitRubricApplication;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.model.company.CompanyInfo;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RubricApplyPresenter implements InvoiceFormContract.Presenter {

    /**
     * Runs every async use case here; cancelUpload cancels submissions by use-case class.
     */
    private final UseCaseRegistry useCaseHandler;

    private final InvoiceFormContract.View2 view;

    /**
     * Null until start(); every later edit and the upload work on this object.
     */
    private TaxInvoice invoice;
    private PageSpecs pageSpecs;

    /**
     * Replaced in start() by one built with the page's decimal places, which fillShowPrices and
     * the negation step use.
     */
    private TaxArith taxArith = new TaxArith();
    /**
     * Collects the apply reason, phone number and xxblx that uploadMessageInfo sends.
     */
    private RedInvoiceInfo redInvoiceInfo = new RedInvoiceInfo();
    private MessageApplyInfo applyDetail;

    /**
     * False while a goods query is pending. Errors set it true, and so does success, but only when
     * the view is still active.
     */
    private boolean goodsListLoaded = false;

    /**
     * Registers itself with the view straight away, so the view has its presenter before start()
     * is called.
     */
    public RubricApplyPresenter(@NonNull UseCaseRegistry useCaseHandler, InvoiceFormContract.View2 view, MessageApplyInfo info) {
        this.view = Preconditions.checkNotNull(Preconditions.checkNotNull(view));
        this.applyDetail = Preconditions.checkNotNull(info);

        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler cannot be null!");
        this.view.setPresenter(this);
    }

    /**
     * 受票方面信息处理
     * @param invoiceTitle
     */
    public void updateTitle(InvoiceTitle invoiceTitle) {
        // Builds a purchaser from a parsed title, stores its name and tax code on the invoice, and
        // shows it.
        PurchaserModel purchaser = new PurchaserModel(invoiceTitle.name, invoiceTitle.taxCode, invoiceTitle.mobile);
        purchaser.setAddressInfo(invoiceTitle.address)
                .setBankInfo(invoiceTitle.bankInfo)
                .setEmail(invoiceTitle.email);

        savePurchaser(purchaser);
        view.showPurchaser(purchaser);
    }

    /**
     * Copies only the name and tax code, writing them into invoice.xfNsrMc and xfNsrSbh; start()
     * must have run.
     */
    public void savePurchaser(PurchaserModel purchaserModel) {
        invoice.xfNsrMc = purchaserModel.name;
        // TODO: 设置其他信息
        invoice.xfNsrSbh = purchaserModel.taxCode;
    }

    /**
     * 初始化红字发票信息并刷新界面
     */
    @Override
    public void start() {
        TaxServerParams taxServerParams = TaxDeviceSettings.getInstance().getTaxServerParams();
        // pageSpecs is read first because the TaxArith on the next line needs its decimal places.
        this.pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();
        this.taxArith = new TaxArith(pageSpecs.decimalPlaces);
        // All later steps edit the invoice returned by negate(), with kpLx forced to 1.
        this.invoice = this.applyDetail.mShareInvoice.negate();
        this.invoice.kpLx = 1;  //设置为红票
        this.redInvoiceInfo.setSqsm(this.applyDetail.applyType);    //设置申请原因

        // 返回list，改变价格
        List<TaxGoodsModel> goodsModelList;
        // The branch depends on isFuShuPiao for the kpLx of 1 set above. The first path builds
        // models with false and then negates each one with taxArith; the other builds with true.
        if(TaxInvoice.isFuShuPiao(invoice.kpLx)) {
            goodsModelList = TaxGoodsHelper.getGoodsModelList(invoice.goodsList, false);
            // TODO: 为什么改变金额
            for(TaxGoodsModel goodsModel : goodsModelList) {
                TaxGoodsHelper.negateGoodsModel(goodsModel, taxArith);
            }
        } else {
            goodsModelList  = TaxGoodsHelper.getGoodsModelList(invoice.goodsList, true);
        }

        // Display prices are filled and totals recomputed before the view receives the amounts.
        fillShowPrices(goodsModelList);
        invoice.updateAmount();

        //do view
        view.showGoodsPurchaseList(goodsModelList);
        view.updateAmountInfo(invoice.amount, invoice.taxAmount, invoice.totalAmount);
        view.showInvoicePageSpecs(pageSpecs);
        view.setInvoiceSpec(taxServerParams.fpggdm,pageSpecs.getPageSize(),invoice.fplxdm);

        // An empty name asks for the full goods list and resets goodsListLoaded.
        queryTaxGoods("");  //查询全部商品
        pageSpecs.kpLx = 1;
        // For apply type 2 the gf name and tax code come from the local tax disk, and bmbbbh is
        // taken from the app context.
        if(applyDetail.applyType == 2) {
            invoice.bmbbbh = BaseAppContext.getInstance().getSpbmBbh();
            TaxDiskInfo taxDiskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();
            invoice.gfNsrMc = taxDiskInfo.nsrMc;
            invoice.gfNsrSbh = taxDiskInfo.nsrSbh;
        }

        invoice.date = new Date(System.currentTimeMillis());
        // For apply type 1 the xf values move into the gf fields and the xf fields are blanked.
        // For example, xfNsrMc "A" becomes gfNsrMc "A" and xfNsrMc "".
        if(applyDetail.applyType == 1) {
            invoice.gfNsrMc = invoice.xfNsrMc;
            invoice.gfNsrSbh = invoice.xfNsrSbh;
            invoice.xfNsrMc = "";
            invoice.xfNsrSbh = "";
        }

        view.showTaxInvoice(invoice);
        view.showApplyType(applyDetail.applyType);
        view.showUploadTelAndReason(redInvoiceInfo.sqly, redInvoiceInfo.lxdh);
    }

    // 显示价格：优先含税单价，没有则由单价和税率计算
    private void fillShowPrices(List<TaxGoodsModel> goodsModelList) {
        // The existing taxPrice wins; only an empty one is computed from price and taxrate,
        // rounded by the page's decimal places.
        for(TaxGoodsModel goodsModel : goodsModelList) {
            goodsModel.showPrice = goodsModel.taxPrice;
            if(TextUtils.isEmpty(goodsModel.showPrice)) {
                goodsModel.showPrice = taxArith.calcTaxPriceByPrice(goodsModel.price, goodsModel.taxrate);
            }
        }
    }

    @Override
    public void setUploadTelAndReason(String lxdh, String sqly) {
        redInvoiceInfo.sqly = sqly;
        redInvoiceInfo.lxdh = lxdh;
    }


    /**
     * 提交
     */
    @Override
    public void uploadMessageInfo() {
        // The request stamps the current time and carries the invoice as edited so far. Results
        // are dropped when the view is inactive.
        useCaseHandler.execute(new SubmitRubricApplication.SubmitRubricApplicationRequest(invoice.fplxdm, redInvoiceInfo.xxblx, applyDetail.applyType, new Date(System.currentTimeMillis()), redInvoiceInfo.sqly, redInvoiceInfo.lxdh, invoice),
                new UseCase.UseCaseCallback<SubmitRubricApplication.SubmitRubricApplicationResponse>() {
                    @Override
                    public void onSuccess(SubmitRubricApplication.SubmitRubricApplicationResponse response) {
                        if(!view.isActive()) {
                            return;
                        }

                        view.showUploadInfoSuccess();
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {
                        if(!view.isActive()) {
                            return;
                        }

                        view.showUploadFail(errmsg, errcode);
                    }
                });
    }

    /**
     * 设置错误信息，检查商品信息是否正确,先检查，后提交
     * @return
     */
    @Override
    public ErrorInfo checkGoodsList() {
        // Checks run in order and the first failure wins: zero total (code 2), then per item a
        // zero amount including discount (code 1) or a 1.5% rate (code 4), then zero rates on
        // special invoices (code 4).
        ErrorInfo info;
        if (invoice.totalAmount.doubleValue() == 0) {
            info = new ErrorInfo(2,"合计金额不能为零");
            return info;
        }

        for (TaxGoods goods : invoice.goodsList) {
            // An item whose totalAmount is -10 with discountTotal 10 sums to 0 and fails.
            if (goods.totalAmount.add(goods.discountTotal).doubleValue() == 0) {
                info = new ErrorInfo(1,"单个项目金额不能为零");
                return info;
            }
            // 不能出现 1.5% 的税率
            if(goods.taxrate.doubleValue() == 0.015) {
                info = new ErrorInfo(4,"项目中包含了1.5%的税率，请更改税率");
                return info;
            }
        }

        // 增值税专票：所有项目的税率都不能为0
        if(TcboxConstants.FP_ZHUAN_PIAO.equals(pageSpecs.fpLxDm)) {
            for(TaxGoods goods : invoice.goodsList) {
                if(goods.taxrate.doubleValue() == 0) {
                    info = new ErrorInfo(4,"增值税专用发票不能包含零税率的项目，请更改税率");
                    return info;
                }
            }
        }

        return ErrorInfo.OK;
    }

    /**
     * 设置销方信息
     * @param sellerName
     * @param sellerTaxCode
     */
    @Override
    public void setSellerInfo(String sellerName, String sellerTaxCode) {
        // Overwrites whatever start() placed in the xf fields.
        invoice.xfNsrMc = sellerName;
        invoice.xfNsrSbh = sellerTaxCode;
    }

    /**
     * 设置开票人信息
     * @param drawer
     */
    @Override
    public void setdoName(String drawer) {
        invoice.drawer = drawer;
    }

    /**
     * 保存用户选择的产品
     * @param taxGoodsModels
     * @return
     */
    @Override
    public int saveTaxGoods(List<TaxGoodsModel> taxGoodsModels) {

        // Discount lines are left out, so syncTaxGoodsList works only on the real items.
        List<TaxGoodsModel> showGoods = new ArrayList<>();
        for (int i = 0;i < taxGoodsModels.size();i++) {
            TaxGoodsModel goodsModel = taxGoodsModels.get(i);

            // 折行的商品信息不需要再计算
            if(!goodsModel.isDiscount) {
                showGoods.add(goodsModel);
            }
        }

        List<TaxGoods> taxGoodses = invoice.goodsList;
        List<TaxGoods> newGoodses = TaxGoodsHelper.syncTaxGoodsList(taxGoodses,showGoods,pageSpecs.decimalPlaces);
        // The contents are replaced in place, so invoice.goodsList keeps the same list object.
        taxGoodses.clear();
        taxGoodses.addAll(newGoodses);

        invoice.updateAmount();
        if(view.isActive()) {
            view.updateAmountInfo(invoice.amount, invoice.taxAmount, invoice.totalAmount);
        }
        // Always returns 0.
        return 0;
    }

    /**
     * 添加商品列表
     * 计算当前商品列表总行数
     * @param selectedList
     * @param newTaxGoods
     * @return
     */
    @Override
    public int addTaxGoodsToLocal(List<TaxGoodsModel> selectedList, TaxGoodsModel newTaxGoods) {
        TaxDeviceSettings.getInstance().getTaxServerParams();
        // Uses a freshly fetched PageSpecs for line counting rather than the field set in start().
        PageSpecs pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();

        //计算有折扣的列表总行数
        int totalLines = 0;

        //列表已占行数
        for(int i=0;i<selectedList.size();i++) {
            TaxGoodsModel model = selectedList.get(i);
            int itemLines = pageSpecs.getLinesOfItemName(model.getFullName());
            totalLines += itemLines;
        }

        //增加当前数据占用行数
        int currentColumnLines = pageSpecs.getLinesOfItemName(newTaxGoods.getFullName());
        totalLines += currentColumnLines;
        //看数据是否折行
        if(invoice.kpLx == 0) {
            double discount = TaxNumberFormat.parseDouble(newTaxGoods.discount);
            if(discount != 0) {
                totalLines += currentColumnLines;
            }
        }
        // 总占有行数大于发票行数
        if(totalLines > pageSpecs.getPageSize())
            totalLines = -1;

        return totalLines;
    }



    /**
     * 按名称查询商品列表
     * @param name 名字
     */
    @Override
    public void queryTaxGoods(String name) {
        goodsListLoaded = false;
        useCaseHandler.execute(new QueryGoodsList.Request(name), new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
            @Override
            public void onSuccess(QueryGoodsList.Response response) {
                if (!view.isActive()) {
                    return;
                }

                // Only a successful answer for an active view reaches the view's select list.
                goodsListLoaded = true;

                view.updateTaxGoodsSelectList(convertToGoodsModels(response.getGoodsList()));
            }
            @Override
            public void onError(int errcode, String errmsg) {
                // Errors also mark loading as done.
                goodsListLoaded = true;

                // TODO: 需要优化
                List<GoodsInfo> listNull = new ArrayList<>();
                convertToGoodsModels(listNull);
            }
        });
    }

    /**
     * 转换为商品显示模型并按拼音排序
     * @param list 商品列表
     * @return
     */
    private List<TaxGoodsModel> convertToGoodsModels(List<GoodsInfo> list) {
        // Converts with the current tax context, then sorts the result in place.
        List<TaxGoodsModel> goodsModelList = TaxGoodsHelper.getTaxGoodsModelList(list, BaseAppContext.getInstance().getTaxContext());
        sortByPinyin(goodsModelList);
        return goodsModelList;
    }

    //sort list by pinyin
    private void sortByPinyin(List<TaxGoodsModel> modelList) {
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();

        // 排拼音：依次排
        for(TaxGoodsModel model : modelList) {
            // jm holds the upper-cased pinyin of the trimmed name; its first character decides the
            // group.
            String pinyin = pinyinHelper.getPinyin(model.name.trim()).toUpperCase();
            model.jm = pinyin;

            // firstLetter takes the first character of the pinyin when it is a letter A-Z;
            // otherwise it is "#".
            String first = pinyin.length() > 0 ? pinyin.substring(0, 1) : "";
            if(first.matches("[A-Z]")) {
                model.firstLetter = first;
            } else {
                model.firstLetter = "#";
            }
        }

        // Items grouped under "#" sort before lettered ones. Otherwise each item compares as
        // firstLetter + jm, so "A" with "APPLE" gives "AAPPLE" and sorts before "BBANANA".
        Collections.sort(modelList, new Comparator<TaxGoodsModel>() {
            @Override
            public int compare(TaxGoodsModel lhs, TaxGoodsModel rhs) {
                String lFirst = lhs.firstLetter;
                String rFirst = rhs.firstLetter;

                if(lFirst.equals("#") && !rFirst.equals("#")) {
                    return -1;
                }

                if(!lFirst.equals("#") && rFirst.equals("#")) {
                    // l在后面
                    return 1;
                }
                String l = lFirst + lhs.jm;
                String r = rFirst + rhs.jm;
                return l.compareTo(r);
            }
        });
    }

    @Override
    public void queryPurchaserByName(String name) {
        // On success the customers are shown only if the view is active; on error an empty list is
        // shown.
        useCaseHandler.execute(new QueryCustomerList.Request(name), new UseCase.UseCaseCallback<QueryCustomerList.Response>() {
            @Override
            public void onSuccess(QueryCustomerList.Response response) {
                if (!view.isActive()) {
                    return;
                }
                showPurchasers(response.getCustomerList());
            }
            @Override
            public void onError(int errcode, String errmsg) {
                List<CompanyInfo> listNull = new ArrayList<>();
                showPurchasers(listNull);
            }
        });
    }

    @Override
    public void cancelUpload() {
        useCaseHandler.cancel(SubmitRubricApplication.class);
    }

    @Override
    public boolean getGoodsListIsLoadDone() {
        return this.goodsListLoaded;
    }

    @Override
    public void parserTitle(byte[] bytes) {
        // On success the title message is cleared and updateTitle stores and shows the purchaser;
        // on failure the error text is shown.
        useCaseHandler.execute(new ParseInvoiceTitle.Request(bytes), new UseCase.UseCaseCallback<ParseInvoiceTitle.Response>() {
            @Override
            public void onSuccess(ParseInvoiceTitle.Response response) {
                if (view.isActive()) {
                    view.showInvoiceTitleMsg("");
                    updateTitle(response.title);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                view.showInvoiceTitleMsg(errmsg);
            }
        });
    }
    //显示购方列表
    private void showPurchasers(List<CompanyInfo> customerList) {
        // Each CompanyInfo becomes a PurchaserModel with an empty mobile.
        ArrayList<PurchaserModel> purchaserList = new ArrayList<>();
        for (CompanyInfo company : customerList) {
            PurchaserModel model = toPurchaserModel(company);
            purchaserList.add(model);
        }
        view.setPurchaserList(purchaserList);
    }
    private PurchaserModel toPurchaserModel(CompanyInfo company) {
        return new PurchaserModel(company.name, company.taxCode, "");
    }
}
