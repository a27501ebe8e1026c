/*
 * Drives the fill-out screen for an ordinary invoice. It copies what the user enters (purchaser,
 * drawer names, seller address, remark, goods lines) into one shared InvoiceView and validates it
 * before issue. Queries for customers, goods, invoice numbers, type info and parsed titles go
 * through the UseCaseRegistry, and most callbacks touch the view only while view.isActive().
 * start(), or setFplxdm(), must run first, because it loads pageSpecs and rebuilds taxArith;
 * checkGoodsList and saveTaxGoods both read pageSpecs. The cached goods catalogue in
 * taxGoodsModels supplies the kysl values that refreshPurchaseList merges into the lines already
 * chosen.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.model.company.CompanyInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryRemainingInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.PinyinHelper;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 普通发票的填开页面逻辑
 *
 */
public final class FilloutPresenter implements NormalInvoiceContract.NormalInvoicePresenter {

    /**
     * Runs each request and reports back through an onSuccess or onError callback; every query in
     * this presenter goes through it.
     */
    private final UseCaseRegistry useCaseExecutor;

    /**
     * Tax settings that TaxGoodsHelper uses when it turns the goods catalogue into view models.
     */
    private final InvoiceTaxSettings taxContext;

    /**
     * Its current value is shown in start() and changed in setPayeeAndDrawerAndChecker, so
     * getValue() must be non-null by the time those run.
     */
    private final LiveData<EnterpriseInfo> enterpriseInfo;

    private final NormalInvoiceContract.NormalInvoiceView view;

    /**
     * The invoice being filled out; every save and update method writes into this one object.
     */
    private final InvoiceView invoice;

    /**
     * Null until start() or setFplxdm() assigns it from the tax context; fitsPageLimit,
     * checkGoodsList and saveTaxGoods read it directly.
     */
    private PageSpecs pageSpecs;

    /**
     * Rebuilt with pageSpecs.decimalPlaces whenever the page specs are reloaded, so price and
     * negation arithmetic use the page's precision.
     */
    private TaxArith taxArith = new TaxArith();

    /**
     * Cleared when a goods query starts and set again in either callback, so it reports that the
     * query has finished, not that it succeeded; exposed through getGoodsListIsLoadDone.
     */
    private boolean goodsListLoaded = false;

    /**
     * Set only after the spbm tree loads successfully, and reset on error so a later updateSpbmbbh
     * call tries again.
     */
    private boolean spbmLoaded = false;
    /**
     * The last goods catalogue loaded, already sorted; mergeAvailableQuantities copies kysl values
     * from it.
     */
    private List<TaxGoodsModel> taxGoodsModels = new ArrayList<>();


    public FilloutPresenter(@NonNull UseCaseRegistry useCaseExecutor,
        @NonNull InvoiceTaxSettings taxContext, @NonNull InvoiceView invoice,
        @NonNull LiveData<EnterpriseInfo> enterpriseInfo,
        @NonNull NormalInvoiceContract.NormalInvoiceView view) {
        this.useCaseExecutor = Preconditions.checkNotNull(useCaseExecutor);
        this.taxContext = Preconditions.checkNotNull(taxContext);
        this.enterpriseInfo = Preconditions.checkNotNull(enterpriseInfo);

        this.view = Preconditions.checkNotNull(view);
        // Hands this presenter to the view so that the view's user actions reach the methods
        // below.
        this.view.setPresenter(this);

        this.invoice = Preconditions.checkNotNull(invoice);
    }


    @Override public void setFplxdm(String fpLxDm) {

        // While the view is inactive the invoice type stays unchanged and no queries are made.
        if (!view.isActive()) {
            return;
        }

        // The type is stored first because refreshInvoiceNumber and its type-info check both read
        // invoice.getFpLxDm().
        invoice.setFpLxDm(fpLxDm);
        refreshInvoiceNumber();
        queryTaxGoods("");

        // Page specs are re-read after the type change, stamped with the invoice's kpLx, and used
        // to rebuild taxArith at the page's decimal precision.
        pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();
        pageSpecs.kpLx = invoice.getKpLx();
        taxArith = new TaxArith(pageSpecs.decimalPlaces);
        view.setInvoicePageSpecs(pageSpecs);
    }


    @Override public void queryPurchaserByName(String name) {

        // On success the customer list is shown only if the view is active; on error an empty list
        // is pushed without that check, which clears the earlier suggestions.
        useCaseExecutor.execute(new QueryCustomerList.Request(name),
            new UseCase.UseCaseCallback<QueryCustomerList.Response>() {
                @Override public void onSuccess(QueryCustomerList.Response response) {

                    if (!view.isActive()) {
                        return;
                    }

                    loadPurchasers(response.getCustomerList());
                }


                @Override public void onError(int code, String errMsg) {
                    loadPurchasers(new ArrayList<CompanyInfo>());
                }
            });
    }


    @Override public void setPayeeAndDrawerAndChecker(String payee, String drawer,
        String rechecker) {

        invoice.setPayee(payee);
        invoice.setDrawer(drawer);
        invoice.setRechecker(rechecker);
        // Mirrors the three names into the enterprise drawer record, so later screens that read
        // enterpriseInfo see them too.
        enterpriseInfo.getValue().drawer.payee = payee;
        enterpriseInfo.getValue().drawer.drawer = drawer;
        enterpriseInfo.getValue().drawer.rechecker = rechecker;
    }


    @Override public void setXfDzYhXx(String xfDzYhXx, String xfKhhZh) {

        // The first argument is stored as the seller's address-and-phone field and the second as
        // the bank-and-account field.
        invoice.setXfDzDh(xfDzYhXx);
        invoice.setXfKhhZh(xfKhhZh);
    }


    @Override public void queryPurchaserNumbers() {

        // Only re-requests the next invoice code and number; no purchaser data is queried here.
        refreshInvoiceNumber();
    }


    /**
     * 设置购方的列表在页面显示
     *
     * @param companyInfoList 购方列表信息
     */
    private void loadPurchasers(List<CompanyInfo> companyInfoList) {
        // Each CompanyInfo becomes a model with its name and tax code and an empty mobile, because
        // the company record used here supplies no mobile.
        ArrayList<PurchaserModel> pms = new ArrayList<>();
        for (CompanyInfo companyInfo : companyInfoList) {
            pms.add(toPurchaserModel(companyInfo));
        }
        view.setPurchaserList(pms);
    }


    /**
     * 从购方实体中获取购方视图模型
     */
    private PurchaserModel toPurchaserModel(CompanyInfo companyInfo) {
        return new PurchaserModel(companyInfo.name, companyInfo.taxCode, "");
    }


    @Override public void savePurchaser(PurchaserModel purchaser) {

        // Name and tax code go through filloutTitle; mobile, bank and address are set one by one.
        invoice.filloutTitle(purchaser.name, purchaser.taxCode);
        invoice.setGfSjh(purchaser.mobile);
        invoice.setGfKhhZh(purchaser.bankInfo);
        invoice.setGfDzDh(purchaser.address);
    }


    @Override public void updateTitle(InvoiceTitle title) {

        // Builds a purchaser from a parsed title, saves it into the invoice and then shows it, so
        // the invoice and the screen match.
        PurchaserModel pm = new PurchaserModel(title.name, title.taxCode, title.mobile);
        pm.setAddressInfo(title.address).setBankInfo(title.bankInfo).setEmail(title.email);

        savePurchaser(pm);

        view.showPurchaser(pm);
    }


    /**
     * 判断货物的数量是否超过的纸张大小限制
     *
     * @param taxGoods 开票项目明细
     * @return true-满足要求  false-超过页面的限制
     */
    @SuppressWarnings({"WeakerAccess", "UnnecessaryLocalVariable"}) private boolean fitsPageLimit(
        List<TaxGoods> taxGoods) {

        // Every item adds the line count of its full name. On a positive invoice, an item with a
        // non-zero discountTotal adds that count a second time. Example: two one-line items, one
        // of them discounted, give 3 lines, which fits a page size of 8.
        final PageSpecs specs = this.pageSpecs;
        int fuPiaoPageSize = 0;
        int yuanFpPageSize = 0;

        for (TaxGoods g : taxGoods) {

            if (invoice.isZhengShuPiao() && BigDecimal.ZERO.compareTo(g.discountTotal) != 0) {
                yuanFpPageSize += specs.getLinesOfItemName(g.getFullName());
            }

            fuPiaoPageSize += specs.getLinesOfItemName(g.getFullName());
        }

        final int invoiceSize = fuPiaoPageSize + yuanFpPageSize;

        // A total equal to the page size still fits.
        boolean fitsLimit = invoiceSize <= specs.getPageSize();

        return fitsLimit;
    }


    @SuppressWarnings("WeakerAccess") @Override public ErrorInfo checkGoodsList() {

        // Checks run in a fixed order and the first failure is returned: page lines (3), zero item
        // amount (1), 1.5% rate (4), zero rate on a special invoice (4), zero total (2), then the
        // amount limits (-1 or -2).
        if (!fitsPageLimit(invoice.getTaxGoods())) {

            String message = String.format(Locale.getDefault(), "项目超出了限定的%d行",
                pageSpecs.getPageSize());
            return new ErrorInfo(3, message);
        }

        // compareTo ignores scale, so rates stored as 0.015 or 0.0150 are both caught.
        BigDecimal SE_1_5 = new BigDecimal("0.015");
        for (TaxGoods taxGoods : invoice.getTaxGoods()) {

            if (taxGoods.amount.compareTo(BigDecimal.ZERO) == 0) {

                String message = "单个项目金额不能为零";
                return new ErrorInfo(1, message);

            } else if (taxGoods.taxrate.compareTo(SE_1_5) == 0) {

                String message = "项目中包含了1.5%的税率，请更改税率";
                return new ErrorInfo(4, message);
            }
        }

        // This check reads the type from pageSpecs, not from the invoice.
        if (TcboxConstants.FP_ZHUAN_PIAO.equals(pageSpecs.fpLxDm)) {

            for (TaxGoods taxGoods : invoice.getTaxGoods()) {

                // Any rate whose numeric value is zero is rejected, whatever its scale.
                if (taxGoods.taxrate.doubleValue() == 0) {

                    String message = "增值税专用发票不能包含零税率的项目，请更改税率";
                    return new ErrorInfo(4, message);
                }
            }
        }

        if (invoice.getAmount().doubleValue() == 0) {

            String message = "合计金额不能为零";
            return new ErrorInfo(2, message);
        }

        // The absolute value is used because applyDzKpXe stores a negative limit on red invoices.
        // For example, a stored -10000 is compared as 10000.
        BigDecimal amountLimit = invoice.getDzKpXe().abs();

        // 正数发票填开时限制
        if (invoice.isZhengShuPiao()) {

            // Positive invoices are checked on the tax-inclusive total. Example: a limit of 10000
            // and a total of 10000.01 returns code -1.
            BigDecimal totalAmount = invoice.getTotalAmount().abs();

            if (totalAmount.compareTo(amountLimit) > 0) {
                String amountText = TaxNumberFormat.getInstance().formatAmount(amountLimit);
                String alert = String.format(Locale.getDefault(), "单张发票金额超过额度限制: %s元", amountText);
                return new ErrorInfo(-1, alert);
            }

            // A maxTotalAmount of zero or less turns off the paper digit-width check.
            BigDecimal praposedAmount = pageSpecs.maxTotalAmount;

            if (praposedAmount.compareTo(BigDecimal.ZERO) > 0
                && totalAmount.compareTo(praposedAmount) > 0) {
                String alert = "发票金额的位数超过纸张的限制";
                return new ErrorInfo(-1, alert);
            }

        } else {

            // 红字发票限制：累计发票金额 > 对应的原蓝字发票上的对应的限制
            BigDecimal amount = invoice.getAmount().abs();

            if (amount.compareTo(amountLimit) > 0) {
                return new ErrorInfo(-2,
                    "红字发票累计金额大于原蓝字发票金额");
            }
        }

        return ErrorInfo.OK;
    }


    @Override public void saveRemark(String remark) {
        invoice.setRemark(remark);
    }


    @Override public void queryTaxGoods(String content) {

        // Cleared before the request, so getGoodsListIsLoadDone() stays false until a callback
        // arrives.
        goodsListLoaded = false;
        useCaseExecutor.execute(new QueryGoodsList.Request(content),
            new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
                @Override public void onSuccess(QueryGoodsList.Response response) {

                    if (!view.isActive()) {
                        return;
                    }

                    // Set only when the view is active; if the view has gone, the flag stays
                    // false.
                    goodsListLoaded = true;

                    taxGoodsModels = buildGoodsModels(response.getGoodsList());

                    view.updateTaxGoodsSelectList(taxGoodsModels);

                    // Each successful goods load also asks for the spbm tree, which updateSpbmbbh
                    // loads only once.
                    updateSpbmbbh();
                }


                @Override public void onError(int code, String errMsg) {

                    goodsListLoaded = true;

                    // On error the cached catalogue becomes empty, but the view's selection list
                    // is not refreshed.
                    taxGoodsModels = buildGoodsModels(new ArrayList<GoodsInfo>());
                }
            });
    }


    /**
     * 把商品模型转出显示用的模型
     *
     * @param goodsInfoList 商品模型列表
     * @return 视图模型列表
     */
    private List<TaxGoodsModel> buildGoodsModels(List<GoodsInfo> goodsInfoList) {

        // Converts the goods to view models, then sorts them in place by pinyin.
        List<TaxGoodsModel> viewModelList = TaxGoodsHelper.getTaxGoodsModelList(goodsInfoList,
            taxContext);

        sortGoodsModels(viewModelList);

        return viewModelList;
    }


    private void sortGoodsModels(List<TaxGoodsModel> viewModelList) {

        final PinyinHelper pinyinHelper = PinyinHelper.getInstance();

        // 获取中文名称的拼音（大写）
        for (TaxGoodsModel item : viewModelList) {
            // jm holds the upper-cased pinyin of the trimmed name. firstLetter is its first
            // character if that is A to Z, and "#" otherwise, including when the pinyin is empty.
            item.jm = pinyinHelper.getPinyin(item.name.trim()).toUpperCase();
            String firstLetter = item.jm.isEmpty() ? "" : item.jm.substring(0, 1);
            if (firstLetter.matches("[A-Z]")) { // A-Z
                item.firstLetter = firstLetter;
            } else {
                item.firstLetter = "#";
            }
        }

        // 排序："#" 排在最前，其余按首字母和拼音排列
        Collections.sort(viewModelList, new Comparator<TaxGoodsModel>() {
            @Override public int compare(TaxGoodsModel o1, TaxGoodsModel o2) {
                String py1 = o1.firstLetter;
                String py2 = o2.firstLetter;
                if (py1.equals("#") && !py2.equals("#")) {
                    return -1;
                } else if (!py1.equals("#") && py2.equals("#")) {
                    return 1;
                } else {
                    return (py1 + o1.jm).compareTo(py2 + o2.jm);
                }
            }
        });
    }


    @Override public ErrorInfo checkPurchaser(PurchaserModel purchaser) {

        // The "no tax number" warning (code 0) is stored and the remaining checks continue; hard
        // errors return at once.
        ErrorInfo info = ErrorInfo.OK;

        // The name, tax code, address and mobile fields must be non-null, since isEmpty and equals
        // are called on them directly.
        if (purchaser.name.isEmpty()) {
            return new ErrorInfo(1, "购方信息不能为空");
        }

        if (purchaser.taxCode.isEmpty()) {
            if (invoice.getFpLxDm().equals(AppConfig.FP_ZHUAN_PIAO)) {
                return new ErrorInfo(1, "纳税人识别号不能为空");
            } else {
                // 购方名称长度不超过5,代表其为个人名称，不需要填写识别号
                if (purchaser.name.length() > 5) {
                    info =
                        new ErrorInfo(0, "纳税人识别号不能为空（个人除外）");
                }
            }
        }

        // Only special invoices require the address-and-phone field.
        if (invoice.getFpLxDm().equals(AppConfig.FP_ZHUAN_PIAO)) {
            if (purchaser.address.isEmpty()) {
                return new ErrorInfo(1, "地址、电话不能为空");
            }
        }

        // The mobile field may hold a phone number or an email address. It is validated only for
        // electronic invoices, and an empty value is allowed.
        if (!CommonUtils.isCellPhoneNumber(purchaser.mobile)
            && !CommonUtils.isEmailValid(purchaser.mobile)) {
            if (AppConfig.FP_DIAN_ZI_PIAO.equals(invoice.getFpLxDm())) {
                if (!purchaser.mobile.isEmpty()) {
                    return new ErrorInfo(2,
                        "请输入正确的收票人的手机号码或电子邮箱");
                }
            }
        }

        return info;
    }


    @SuppressWarnings("UnnecessaryLocalVariable") @Override
    public int saveTaxGoods(List<TaxGoodsModel> goodsModelList) {

        // Discount entries are dropped from the selection before the sync; the helper then
        // rebuilds the invoice lines from the rest.
        List<TaxGoodsModel> selectGoodsList = new ArrayList<>();

        // 折扣项目不加入列表
        for (int i = 0; i < goodsModelList.size(); i++) {

            TaxGoodsModel model = goodsModelList.get(i);
            if (model.isDiscount) {
                continue;
            }

            selectGoodsList.add(model);
        }

        List<TaxGoods> taxGoodsList = invoice.getTaxGoods();

        // The helper returns a new list, and the invoice's own list is cleared and refilled in
        // place, so it keeps the same list object.
        List<TaxGoods> newTaxGoodsList =
            TaxGoodsHelper.syncTaxGoodsList(taxGoodsList, selectGoodsList, pageSpecs.decimalPlaces);

        taxGoodsList.clear();
        taxGoodsList.addAll(newTaxGoodsList);

        // Totals are recomputed before they are shown; the method always returns 0.
        invoice.updateAmount();

        int returnInt = 0;
        if (view.isActive()) {
            view.updateAmountInfo(invoice.getAmount(), invoice.getTaxAmount(),
                invoice.getTotalAmount());
        }
        return returnInt;
    }


    @Override public void start() {

        // Read before the page specs are reloaded and passed on to applyDzKpXe for the per-invoice
        // limit.
        String invoiceType = invoice.getFpLxDm();

        // Same page-spec setup as setFplxdm, so pageSpecs and taxArith are ready for validation
        // and the purchase list.
        pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();
        pageSpecs.kpLx = invoice.getKpLx();
        taxArith = new TaxArith(pageSpecs.decimalPlaces);

        if (view.isActive()) {

            // 初始化购方信息
            TaxDiskInfo taxDiskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();
            PurchaserModel purchaser =
                new PurchaserModel(invoice.getGfNsrMc(), invoice.getGfNsrSbh(), invoice.getGfSjh());
            purchaser.setBankInfo(invoice.getGfKhhZh()).setAddressInfo(invoice.getGfDzDh());
            view.showPurchaser(purchaser);

            view.setInvoicePageSpecs(pageSpecs);

            applyDzKpXe(taxDiskInfo, invoiceType);

            view.showEnterpriseInfo(enterpriseInfo.getValue());
            view.showRemark(invoice.getRemark());
        }

        // These run even while the view is inactive. The number query still goes out, and
        // refreshPurchaseList returns early on its own.
        refreshInvoiceNumber();

        // On a first start the catalogue is usually still empty, so no kysl values are merged
        // here.
        refreshPurchaseList();

        queryTaxGoods("");
    }


    /**
     * Does nothing; the rate tag it receives is ignored.
     */
    @Override public void saveTaxTag(String taxrateTag) {
    }


    @Override public void updateSpbmbbh() {

        // Once the tree has loaded, later calls return without a request.
        if (spbmLoaded) {
            return;
        }

        useCaseExecutor.execute(new LoadSpbmTreeUseCase.Request(),
            new UseCase.UseCaseCallback<LoadSpbmTreeUseCase.Response>() {
                @Override public void onSuccess(LoadSpbmTreeUseCase.Response response) {

                    // Marked as loaded before the active check, so the success counts even if the
                    // view has closed.
                    spbmLoaded = true;

                    if (!view.isActive()) {
                        return;
                    }
                }


                @Override public void onError(int errorCode, String message) {

                    spbmLoaded = false;

                    if (!view.isActive()) {
                        return;
                    }
                }
            });
    }


    @Override public void parserTitle(byte[] titleData) {

        // On success the title message is cleared and the parsed title becomes the purchaser; on
        // error the parser's message is shown.
        useCaseExecutor.execute(new ParseInvoiceTitle.Request(titleData),
            new UseCase.UseCaseCallback<ParseInvoiceTitle.Response>() {
                @Override public void onSuccess(ParseInvoiceTitle.Response response) {

                    if (view.isActive()) {
                        view.showInvoiceTitleMsg("");
                        updateTitle(response.title);
                    }
                }


                @Override public void onError(int errorCode, String message) {

                    if (!view.isActive()) {
                        return;
                    }

                    view.showInvoiceTitleMsg(message);
                }
            });
    }


    /**
     * 刷新已填写的项目列表并显示金额信息
     */
    public void refreshPurchaseList() {

        if (!view.isActive()) {
            return;
        }

        List<TaxGoodsModel> purchaseList;

        // Lines on red (负数) invoices are built with the flag false and each is negated with
        // taxArith; other invoices use true.
        if (TaxInvoice.isFuShuPiao(invoice.getKpLx())) {

            purchaseList = TaxGoodsHelper.getGoodsModelList(invoice.getTaxGoods(), false);

            for (TaxGoodsModel item : purchaseList) {
                TaxGoodsHelper.negateGoodsModel(item, taxArith);
            }

        } else {

            purchaseList = TaxGoodsHelper.getGoodsModelList(invoice.getTaxGoods(), true);
        }

        // Fills in kysl values from the cached catalogue, matching lines by name.
        mergeAvailableQuantities(purchaseList, this.taxGoodsModels);

        fillShowPrices(purchaseList);

        view.showGoodsPurchaseList(purchaseList);

        view.updateAmountInfo(invoice.getAmount(), invoice.getTaxAmount(), invoice.getTotalAmount());
    }


    private void mergeAvailableQuantities(List<TaxGoodsModel> purchaseList,
        List<TaxGoodsModel> goodsList) {

        // With an empty catalogue nothing is merged.
        if (goodsList.isEmpty()) return;

        for (TaxGoodsModel purchase : purchaseList) {

            // A line that already has kysl is kept as it is. Otherwise every catalogue item with
            // the same name adds its kysl, so duplicate names add up.
            if (!purchase.kysl.isEmpty()) {
                continue;
            }

            for (TaxGoodsModel item : goodsList) {

                if (item.name.equals(purchase.name)) {
                    purchase.kysl.addAll(item.kysl);
                }
            }
        }
    }


    private void fillShowPrices(List<TaxGoodsModel> purchaseList) {

        for (TaxGoodsModel purchase : purchaseList) {

            // The price shown is the tax-inclusive price if one is present; otherwise it is worked
            // out from price and rate at taxArith's precision.
            purchase.showPrice = purchase.taxPrice;

            if (TextUtils.isEmpty(purchase.showPrice)) {
                purchase.showPrice =
                    taxArith.calcTaxPriceByPrice(purchase.price, purchase.taxrate);
            }
        }
    }


    @Override public boolean getGoodsListIsLoadDone() {

        return goodsListLoaded;
    }


    public void updateFpLxInfo(String fpLxDm) {

        // Asks the device to update its info for this invoice type. On success the returned disk
        // info resets the limit and the number is requested again.
        useCaseExecutor.execute(new UpdateInvoiceType.Request(fpLxDm),
            new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {

                @Override public void onSuccess(UpdateInvoiceType.Response response) {

                    if (!view.isActive()) {
                        return;
                    }

                    applyDzKpXe(response.taxDiskInfo, response.fplxdm);

                    // Calls refreshInvoiceNumber again, which now checks the updated type info
                    // before asking for a number.
                    refreshInvoiceNumber();
                }


                @Override public void onError(int errorCode, String message) {

                    if (!view.isActive()) {
                        return;
                    }

                    view.showQueryInvoiceError(message);
                }
            });
    }


    /**
     * 更新单份开票限额
     *
     * @param taxDiskInfo  税盘的信息
     * @param invoiceCode 发票类型代码
     */
    private void applyDzKpXe(TaxDiskInfo taxDiskInfo, String invoiceCode) {

        // Positive invoices take the disk limit every time. Red invoices set it only while it is
        // zero, storing it negated (10000 becomes -10000) and recomputing amounts, so a limit set
        // before is kept.
        if (invoice.isZhengShuPiao()) {

            invoice.setDzKpXe(taxDiskInfo.getDzKpXe(invoiceCode));

        } else {

            if (invoice.getDzKpXe().doubleValue() == 0) {

                BigDecimal dzKpXe = taxDiskInfo.getDzKpXe(invoiceCode).negate();

                invoice.setDzKpXe(dzKpXe);
                invoice.updateAmount();
            }
        }

        if (view.isActive()) {
            view.showDzKpXe(invoice.getDzKpXe());
        }
    }


    private void refreshInvoiceNumber() {

        // If the disk info does not cover the invoice type, the type info is updated first and the
        // number is requested from that callback.
        TaxDiskInfo taxDiskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();

        boolean isValidFpLxInfo = taxDiskInfo.isValidFpLxInfo(invoice.getFpLxDm());

        if (!isValidFpLxInfo) {

            updateFpLxInfo(invoice.getFpLxDm());

            return;
        }

        useCaseExecutor.execute(new QueryRemainingInvoice.Request(invoice.getFpLxDm()),
            new UseCase.UseCaseCallback<QueryRemainingInvoice.Response>() {
                @Override public void onSuccess(QueryRemainingInvoice.Response response) {

                    if (!view.isActive()) return;

                    view.showInvoiceNumber(response.invoiceCode, response.invoiceNumber);
                    view.showMakeDate(response.date);

                    // The code, number and date are copied into the invoice only while the view is
                    // active.
                    invoice.filloutNumber(response.invoiceCode, response.invoiceNumber);
                    invoice.setMakeDate(response.date);
                }


                @Override public void onError(int code, String errMsg) {

                    if (!view.isActive()) return;

                    // When no invoices are left, the empty-stock notice is shown as well as the
                    // error text.
                    if (code == QueryRemainingInvoice.ERR_NO_INVOICE) {
                        view.showQueryInvoiceNumberNull();
                    }

                    view.showQueryInvoiceError(errMsg);
                }
            });
    }


    public void setGoodsEditEnable(boolean isEnable) {

        // Passed straight to the view; the presenter keeps no state of its own for this.
        view.setGoodsEditEnable(isEnable);
    }
}
