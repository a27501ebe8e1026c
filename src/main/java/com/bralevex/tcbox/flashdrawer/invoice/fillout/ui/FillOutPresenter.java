/*
 * Presents and validates an invoice being filled out: it reads and writes the shared InvoiceView,
 * feeds the view through the FillOutView contract, and runs purchaser, goods, invoice-number,
 * invoice-type and title lookups through the UseCaseRegistry, whose callbacks update both. start()
 * must run before the checking and line-counting methods, because it loads pageSpecs and rebuilds
 * arith with the page's decimal places. The last loaded goods list is cached in taxGoodsModels and
 * reused when the purchase list is refreshed. Callbacks check view.isActive() before touching the
 * view.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.model.company.CompanyInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.PinyinHelper;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.ParseInvoiceTitle;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryRemainingInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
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
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class FillOutPresenter implements InvoiceFillOutContract2.FillOutPresenter {
    private final InvoiceFillOutContract2.FillOutView view;
    private final UseCaseRegistry useCaseHandler;
    private final InvoiceTaxSettings taxContext;
    private final LiveData<EnterpriseInfo> enterpriseInfo;
    private final InvoiceView invoice;
    /**
     * Null until start() assigns it; checkGoodsList, fitsPageLimit, saveTaxGoods and
     * addTaxGoodsToLocal all dereference it.
     */
    private PageSpecs pageSpecs;
    /**
     * Replaced in start() by an instance built with the page's decimal places, so prices computed
     * before start() use the default TaxArith.
     */
    private TaxArith arith = new TaxArith();
    /**
     * Cleared when a goods query starts and set again in both callbacks, so it reports whether the
     * latest query has answered, whether it succeeded or not.
     */
    private boolean goodsListLoadDone = false;
    /**
     * Gate for updateSpbmbbh: set only on success, so after an error the next successful goods
     * query tries the load again.
     */
    private boolean spbmbbhLoadDone = false;
    /**
     * Last goods list loaded by queryTaxGoods, already sorted; refreshPurchaseList copies its kysl
     * entries into purchase rows by name.
     */
    private List<TaxGoodsModel> taxGoodsModels = new ArrayList<>();

    public FillOutPresenter(@NonNull UseCaseRegistry useCaseHandler,
                            @NonNull InvoiceTaxSettings taxContext,
                            @NonNull InvoiceView invoice,
                            @NonNull LiveData<EnterpriseInfo> enterpriseInfo,
                            @NonNull InvoiceFillOutContract2.FillOutView view)
    {
        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler);
        this.taxContext = Preconditions.checkNotNull(taxContext);
        this.enterpriseInfo = Preconditions.checkNotNull(enterpriseInfo);
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.invoice = Preconditions.checkNotNull(invoice);
    }

    @Override
    public void queryPurchaserByName(String name) {
        useCaseHandler.execute(new QueryCustomerList.Request(name), new UseCase.UseCaseCallback<QueryCustomerList.Response>() {
            @Override
            public void onSuccess(QueryCustomerList.Response response) {
                if (!view.isActive()) return;

                updatePurchaserList(response.getCustomerList());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the view gets an empty purchaser list, and this branch does not check
                // isActive first.
                updatePurchaserList(new ArrayList<CompanyInfo>());
            }
        });
    }

    @Override
    public void queryInvoiceNumbers() {
        doQueryCurrentInvoiceNumber();
    }

    private void updatePurchaserList(List<CompanyInfo> customerList) {
        ArrayList<PurchaserModel> result = new ArrayList<>();
        for (CompanyInfo info : customerList) {
            result.add(toPurchaserModel(info));
        }
        view.setPurchaserList(result);
    }

    private PurchaserModel toPurchaserModel(CompanyInfo info) {
        return new PurchaserModel(info.name, info.taxCode, info.phone);
    }

    @Override
    public void setPayeeAndDrawer(String payee, String drawer) {
        invoice.setPayee(payee);
        invoice.setDrawer(drawer);
    }

    @Override
    public void setMaxInvoiceLines(int maxInvoiceLines) {
        invoice.setPageSize(maxInvoiceLines);
    }

    @Override
    public void queryTaxGoods(String partialName) {
        // Reset before the request so getGoodsListIsLoadDone reports false while the query is
        // outstanding.
        goodsListLoadDone = false;
        useCaseHandler.execute(new QueryGoodsList.Request(partialName), new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
            @Override
            public void onSuccess(QueryGoodsList.Response response) {
                if (!view.isActive()) return;

                goodsListLoadDone = true;
                taxGoodsModels = toTaxGoodsModels(response.getGoodsList());
                view.updateTaxGoodsSelectList(taxGoodsModels);

                // 接着检查商品编码版本号
                updateSpbmbbh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                goodsListLoadDone = true;
                // A failed query replaces the cache with an empty list but does not update the
                // view's select list.
                taxGoodsModels = toTaxGoodsModels(new ArrayList<GoodsInfo>());
            }
        });
    }

    private List<TaxGoodsModel> toTaxGoodsModels(List<GoodsInfo> goodsList) {
        List<TaxGoodsModel> result = TaxGoodsHelper.getTaxGoodsModelList(goodsList, taxContext);
        sortTaxGoods(result);
        return result;
    }

    /**
     * Computes each model's jm from the trimmed name's pinyin in upper case, takes its first
     * character as firstLetter when it is A–Z and "#" otherwise (an empty jm also gives "#"), then
     * sorts in place.
     */
    private void sortTaxGoods(List<TaxGoodsModel> models) {
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        for (TaxGoodsModel tgm: models) {
            tgm.jm = pinyinHelper.getPinyin(tgm.name.trim()).toUpperCase();
            String letter = tgm.jm.isEmpty() ? tgm.jm : tgm.jm.substring(0, 1);
            if (letter.matches("[A-Z]")) {
                tgm.firstLetter = letter;
            } else {
                tgm.firstLetter = "#";
            }
        }
        // "#" first, then by first letter and pinyin
        Collections.sort(models, new Comparator<TaxGoodsModel>() {
            @Override
            public int compare(TaxGoodsModel lhs, TaxGoodsModel rhs) {
                String left = lhs.firstLetter;
                String right = rhs.firstLetter;

                // "#" rows come before lettered ones; e.g. "#" against "A" returns -1.
                if (left.equals("#") && !right.equals("#")) {
                    return -1;
                } else if (!left.equals("#") && right.equals("#")) {
                    return 1;
                }

                // Both keys begin with firstLetter, so for lettered rows this orders by jm; jm
                // "ABC" becomes "AABC" and sorts before "ABD" as "AABD". Two "#" rows are ordered
                // by their jm as well.
                String leftWord = left + lhs.jm;
                String rightWord = right + rhs.jm;
                return leftWord.compareTo(rightWord);
            }
        });
    }

    @Override
    public ErrorInfo checkGoodsList() {
        if (!fitsPageLimit(invoice.getTaxGoods())) {
            return new ErrorInfo(3, String.format(Locale.getDefault(),
                    "项目超出了限定的%d行", pageSpecs.getPageSize()));
        }

        BigDecimal restrictedRate = new BigDecimal("0.015");
        for (TaxGoods goods : invoice.getTaxGoods()) {
            if (goods.amount.doubleValue() == 0) {
                return new ErrorInfo(1, "单个项目金额不能为零");
            } else if (goods.taxrate.compareTo(restrictedRate) == 0) {
                return new ErrorInfo(4, "项目中包含了1.5%的税率，请更改税率");
            }
        }

        if (invoice.getAmount().doubleValue() == 0) {
            return new ErrorInfo(2, "合计金额不能为零");
        }

        // 检查累计金额
        BigDecimal dzKpXe = invoice.getDzKpXe().abs();
        if (invoice.isZhengShuPiao()) {
            BigDecimal totalAmount = invoice.getTotalAmount();
            if (totalAmount.compareTo(dzKpXe) > 0) {
                return new ErrorInfo(-1, String.format(Locale.getDefault(), "单张发票金额超过额度限制: %s元",
                        TaxNumberFormat.getInstance().formatAmount(dzKpXe)));
            }
            // A non-positive page maximum disables this check.
            BigDecimal maxTotalAmount = pageSpecs.maxTotalAmount.abs();
            if (maxTotalAmount.compareTo(BigDecimal.ZERO) > 0
                    && totalAmount.compareTo(maxTotalAmount) > 0) {
                return new ErrorInfo(-1, "发票金额的位数超过纸张的限制");
            }
        } else {
            // Example: a stored limit of -100 and an amount of -120 give 120 > 100, so code -2 is
            // returned.
            if (invoice.getAmount().abs().compareTo(dzKpXe) > 0) {
                return new ErrorInfo(-2, "红字发票累计金额大于原蓝字发票金额");
            }
        }
        return ErrorInfo.OK;
    }

    /**
     * Sums the lines each item's full name needs on the page; on an isZhengShuPiao invoice an item
     * with a non-zero discountTotal is counted twice. Example: page size 8, two 2-line items, one
     * discounted, uses 6 lines and fits.
     */
    private boolean fitsPageLimit(List<TaxGoods> taxGoods) {
        PageSpecs theSpecs = pageSpecs;
        int used = 0;
        for (TaxGoods goods : taxGoods) {
            if (invoice.isZhengShuPiao()
                    && BigDecimal.ZERO.compareTo(goods.discountTotal) != 0) {
                int linesOfDiscount = theSpecs.getLinesOfItemName(goods.getFullName());
                used += linesOfDiscount;
            }
            int usedForOneItemName = theSpecs.getLinesOfItemName(goods.getFullName());
            used += usedForOneItemName;
        }

        return used <= theSpecs.getPageSize();
    }

    @Override
    public ErrorInfo checkPurchaser(PurchaserModel purchaser) {
        if (purchaser.name.isEmpty()) {
            return new ErrorInfo(1, "购方信息不能为空");
        }
        if (!CommonUtils.isCellPhoneNumber(purchaser.mobile)) {
            if (TcboxConstants.FP_DIAN_ZI_PIAO.equals(invoice.getFpLxDm())
                    || !purchaser.mobile.isEmpty()) {
                return new ErrorInfo(2, "请输入正确的手机号");
            }
        }
        return new ErrorInfo(0, "");
    }

    @Override
    public int saveTaxGoods(List<TaxGoodsModel> models) {
        // exclude discounts
        List<TaxGoodsModel> taxGoodsModels = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            TaxGoodsModel model = models.get(i);
            if (!model.isDiscount) {
                taxGoodsModels.add(model);
            }
        }

        List<TaxGoods> original = invoice.getTaxGoods();
        // The synced list is built first and then copied into the list returned by getTaxGoods, so
        // that list object is cleared and refilled rather than replaced.
        List<TaxGoods> changed = TaxGoodsHelper.syncTaxGoodsList(original, taxGoodsModels, pageSpecs.decimalPlaces);
        original.clear();
        original.addAll(changed);
        // Totals are recomputed from the new items before they are shown.
        invoice.updateAmount();
        if (view.isActive()) view.updateAmountInfo(invoice.getAmount(), invoice.getTaxAmount(), invoice.getTotalAmount());
        return 0;
    }

    @Override
    public int addTaxGoodsToLocal(List<TaxGoodsModel> models, TaxGoodsModel tgm) {
        PageSpecs specs = pageSpecs;
        int usedLines = 0;
        for (int i = 0; i < models.size(); i++) {
            TaxGoodsModel model = models.get(i);
            int oneItemLines = specs.getLinesOfItemName(model.getFullName());
            usedLines += oneItemLines;
        }
        int oneItemLines = specs.getLinesOfItemName(tgm.getFullName());
        if (invoice.getKpLx() == 0 && TaxGoodsHelper.hasDiscount(tgm)) {
            oneItemLines += oneItemLines;
        }
        usedLines += oneItemLines;

        return usedLines > specs.getPageSize() ? -1 : usedLines;
    }

    @Override
    public void prepare() {
        view.showEnterpriseInfo(enterpriseInfo.getValue());
    }

    @Override
    public void start() {
        TaxServerParams serverParams = TaxDeviceSettings.getInstance().getTaxServerParams();
        PurchaserModel purchaser = new PurchaserModel(invoice.getGfNsrMc(), invoice.getGfNsrSbh(), invoice.getGfSjh());
        view.showPurchaser(purchaser);

        pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();
        arith = new TaxArith(pageSpecs.decimalPlaces);
        // The page specs are told the invoice's kpLx.
        pageSpecs.kpLx = invoice.getKpLx();
        PageSpecs thePageSpecs = pageSpecs;

        TaxDiskInfo taxDiskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();

        String currentFpLxdm = invoice.getFpLxDm();

        if (view.isActive()) {
            view.setInvoiceSpec(serverParams.fpggdm, thePageSpecs.getPageSize(), currentFpLxdm);
            // The invoice's page size and fpggdm are written only while the view is active.
            invoice.setPageSize(thePageSpecs.getPageSize());
            invoice.setFpGgDm(serverParams.fpggdm);

            view.showInvoicePageSpecs(thePageSpecs);
        }

        // A type the tax disk already knows is applied directly; otherwise updateFpLxInfo fetches
        // it and then does the same steps in its callback.
        if (taxDiskInfo.isValidFpLxInfo(currentFpLxdm)) {
            applyDzKpXe(taxDiskInfo, currentFpLxdm);
            doQueryCurrentInvoiceNumber();
        } else {
            updateFpLxInfo(currentFpLxdm);
        }
        refreshPurchaseList();

        queryTaxGoods("");
    }

    @Override
    public void savePurchaser(PurchaserModel purchaser) {
        invoice.filloutTitle(purchaser.name, purchaser.taxCode);
        invoice.setGfSjh(purchaser.mobile);
    }

    @Override
    public void updateTitle(InvoiceTitle title) {
        PurchaserModel model = new PurchaserModel(title.name, title.taxCode, title.mobile);
        model.setAddressInfo(title.address).setBankInfo(title.bankInfo).setEmail(title.email);
        // Saving writes only name, tax code and mobile to the invoice; address, bank and email are
        // set on the model and reach only the view.
        savePurchaser(model);
        view.showPurchaser(model);
    }

    @Override
    public void parserTitle(byte[] compressedBytes) {
        useCaseHandler.execute(new ParseInvoiceTitle.Request(compressedBytes), new UseCase.UseCaseCallback<ParseInvoiceTitle.Response>() {
            @Override
            public void onSuccess(ParseInvoiceTitle.Response response) {
                if (view.isActive()) {
                    // An empty message clears any earlier parse error on the view.
                    view.showInvoiceTitleMsg("");   // clear possible error message display.
                    updateTitle(response.title);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) return;

                view.showInvoiceTitleMsg(errorMsg);
            }
        });
    }


    /**
     * For isZhengShuPiao invoices the disk's limit is always taken; otherwise it is stored negated
     * and only when the invoice's current limit is zero, so a limit already set is kept. Amounts
     * are recomputed after the negated limit is stored.
     */
    private void applyDzKpXe(TaxDiskInfo taxDiskInfo, String fpLxDm) {
        if (invoice.isZhengShuPiao()) {
            invoice.setDzKpXe(taxDiskInfo.getDzKpXe(fpLxDm));
        } else {
            if (invoice.getDzKpXe().doubleValue() == 0) {
                invoice.setDzKpXe(taxDiskInfo.getDzKpXe(fpLxDm).negate());
                invoice.updateAmount();
            }
        }

        if (view.isActive()) view.showDzKpXe(invoice.getDzKpXe());
    }

    /**
     * Does nothing while the view is inactive.
     */
    public void refreshPurchaseList() {
        if (!view.isActive()) return;

        List<TaxGoodsModel> models;
        // For isFuShuPiao invoices the rows are built with false and each is then negated with the
        // current arith; other invoices build them with true.
        if (TaxInvoice.isFuShuPiao(invoice.getKpLx())) {
            models = TaxGoodsHelper.getGoodsModelList(invoice.getTaxGoods(), false);
            TaxArith thisArith = arith;
            for (TaxGoodsModel model : models) {
                TaxGoodsHelper.negateGoodsModel(model, thisArith);
            }
        } else {
            models = TaxGoodsHelper.getGoodsModelList(invoice.getTaxGoods(), true);
        }

        mergeAvailableQuantity(models, taxGoodsModels);
        fillShowPrice(models);

        view.showGoodsPurchaseList(models);
        view.updateAmountInfo(invoice.getAmount(), invoice.getTaxAmount(), invoice.getTotalAmount());
    }

    /**
     * Only rows with an empty kysl are filled, and every cached model with the same name adds its
     * entries, so two same-named cached models both contribute. An empty cache leaves the rows
     * untouched.
     */
    private void mergeAvailableQuantity(List<TaxGoodsModel> backed, List<TaxGoodsModel> availables) {
        if (availables.isEmpty()) return;
        for (TaxGoodsModel model : backed) {
            if (!model.kysl.isEmpty()) continue;
            for (TaxGoodsModel goodsModel : availables) {
                if (goodsModel.name.equals(model.name)) {
                    model.kysl.addAll(goodsModel.kysl);
                }
            }
        }
    }

    /**
     * A stored taxPrice wins; when it is empty the price with tax is computed from price and
     * taxrate using arith, so the page's decimal places apply only after start().
     */
    private void fillShowPrice(List<TaxGoodsModel> list) {
        for (TaxGoodsModel model : list) {
            model.showPrice = model.taxPrice;
            if (TextUtils.isEmpty(model.showPrice)) {
                model.showPrice = arith.calcTaxPriceByPrice(model.price, model.taxrate);
            }
        }
    }

    @Override
    public boolean getGoodsListIsLoadDone() {
        return goodsListLoadDone;
    }

    @Override
    public void setRemark(String remark) {
        invoice.setRemark(remark);
    }

    @Override
    public void updateSpbmbbh() {
        if (spbmbbhLoadDone)
            return;
        useCaseHandler.execute(new LoadSpbmTreeUseCase.Request(), new UseCase.UseCaseCallback<LoadSpbmTreeUseCase.Response>() {
            @Override
            public void onSuccess(LoadSpbmTreeUseCase.Response response) {
                spbmbbhLoadDone = true;
                if (!view.isActive()) return;
                view.checkSpbmbbhSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                spbmbbhLoadDone = false;
                if (!view.isActive()) return;
            }
        });
    }

    @Override
    public void setFplxdm(String fplxdm) {
    }

    public void updateFpLxInfo(String fplxdm) {
        // On success the refreshed disk info sets the limit and then the invoice number is
        // queried; errors are shown through the invoice-query error display.
        useCaseHandler.execute(new UpdateInvoiceType.Request(fplxdm), new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {
            @Override
            public void onSuccess(UpdateInvoiceType.Response response) {
                if (!view.isActive()) return;

                applyDzKpXe(response.taxDiskInfo, response.fplxdm);
                doQueryCurrentInvoiceNumber();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) return;
                view.showQueryInvoiceError(errorMsg);
            }
        });
    }

    /**
     * Ensures the invoice type is valid on the tax disk before asking for the next number; an
     * invalid type goes through updateFpLxInfo, whose success comes back here.
     */
    public void doQueryCurrentInvoiceNumber() {

        TaxDiskInfo taxDiskInfo = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo();
        if (!taxDiskInfo.isValidFpLxInfo(invoice.getFpLxDm())) {
            updateFpLxInfo(invoice.getFpLxDm());
            return;
        }

        useCaseHandler.execute(new QueryRemainingInvoice.Request(invoice.getFpLxDm()), new UseCase.UseCaseCallback<QueryRemainingInvoice.Response>() {
            @Override
            public void onSuccess(QueryRemainingInvoice.Response response) {
                // Code, number and date are written to the invoice even when the view is no longer
                // active; only the display is skipped.
                invoice.filloutNumber(response.invoiceCode, response.invoiceNumber); // 输入到发票中
                invoice.setMakeDate(response.date);

                if (!view.isActive()) return;
                view.showInvoiceNumber(response.invoiceCode, response.invoiceNumber);
                view.showMakeDate(response.date);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) return;
                // The no-invoice case shows its own message in addition to the general error text.
                if (errorCode == QueryRemainingInvoice.ERR_NO_INVOICE) {
                    view.showQueryInvoiceNumberNull();
                }
                view.showQueryInvoiceError(errorMsg);
            }
        });
    }
}
