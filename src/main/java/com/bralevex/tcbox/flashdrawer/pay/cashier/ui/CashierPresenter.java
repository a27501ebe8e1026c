/*
 * Sits between the cashier view and the use cases. Pay and order-query requests go through the
 * UseCaseRegistry, and their callbacks report to the view. When a status is not final, the order
 * number goes back to the view, which can query again. Goods edits rebuild the tax goods list of
 * the shared CashierForm invoice and push recomputed totals to the view. start() copies page specs
 * into the form, seeds the default goods, refreshes the view and loads the catalogue with an empty
 * keyword.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.CheckerFactory;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.StartChecker;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public final class CashierPresenter implements CashierContract.Presenter {
    private static final String TAG = "c";
    private final CashierContract.View2 view;
    private final UseCaseRegistry useCaseHandler;
    private final InvoiceTaxSettings taxPlacesSource;
    private final CashierForm form;
    /**
     * Obtained once from CheckerFactory and consulted by canDoPay before every scan.
     */
    private final StartChecker cashierChecker;

    public CashierPresenter(@NonNull UseCaseRegistry useCaseHandler,
                            @NonNull CashierContract.View2 cashierView,
                            @NonNull InvoiceTaxSettings taxPlacesSource,
                            @NonNull CashierForm form) {
        this.useCaseHandler = checkNotNull(useCaseHandler);
        this.view = checkNotNull(cashierView);
        // The presenter registers itself on the view during construction, so building it is enough
        // to wire the pair.
        this.view.setPresenter(this);
        this.taxPlacesSource = checkNotNull(taxPlacesSource);
        this.form = checkNotNull(form);
        this.cashierChecker =
            CheckerFactory.getCashierChecker();
    }

    @Override
    public ErrorInfo canDoPay() {
        // The check runs against the top activity from the app's activity checker, with a null
        // second argument. A failed check yields FAILED, and ScanPayFragment then abandons the
        // scan without a message.
        if (!cashierChecker.check(FlashDrawerApp.getInstance().getActivityChecker().getTop(), null)) {
            return ErrorInfo.FAILED;
        }
        return ErrorInfo.OK;
    }

    @Override
    public void doPay(String barcode) {
        // Totals are recalculated from the current tax goods before the total is read, so the
        // charge matches the latest goods.
        form.invoiceForm.updateAmount();
        double totalAmount = form.invoiceForm.getTotalAmount().doubleValue();
        useCaseHandler.execute(
            new QrcodePay.QrcodePayRequest(barcode, totalAmount, QrcodePay.QrcodePayRequest.WALLET_WENXIN, ""),
            new UseCase.UseCaseCallback<QrcodePay.QrcodePayResponse>() {
                @Override
                public void onSuccess(QrcodePay.QrcodePayResponse response) {
                    // This overload never inspects the status: success always hands the order
                    // number to waitPay.
                    view.waitPay(response.result.getBizOrderNumber());
                }

                @Override
                public void onError(int code, String message) {
                    view.showPayFailed(new ErrorInfo(code, message));
                }
            });

    }

    @Override
    public void doPay(String barcode, double totalAmount, int wallet) {
        QrcodePay.QrcodePayRequest request = new QrcodePay.QrcodePayRequest(barcode, totalAmount, wallet, "");
        useCaseHandler.execute(request,
            new UseCase.UseCaseCallback<QrcodePay.QrcodePayResponse>() {
                @Override
                public void onSuccess(QrcodePay.QrcodePayResponse response) {
                    Log.i(TAG, "onSuccess: " + response.result.toString());
                    // 状态不为 s 时查询订单
                    if (response.result.getTxnStatus().equals("s")) {
                        view.showPaySuccess(response.result);
                    } else {
                        view.waitPay(response.result.getBizOrderNumber());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    view.showPayFailed(new ErrorInfo(code, message));
                }
            });
    }

    @Override
    public void doQueryorder(String bizOrderNunmber) {
        useCaseHandler.execute(
            new PaymentQuery.PaymentQueryRequest(bizOrderNunmber),
            new UseCase.UseCaseCallback<PaymentQuery.PaymentQueryResponse>() {
                @Override
                public void onSuccess(PaymentQuery.PaymentQueryResponse response) {
                    // Same branching as doPay. With ScanPayFragment, a non-"s" result calls
                    // waitPay, which calls this method again. Queries therefore repeat back to
                    // back until "s" arrives or onError fires.
                    if (response.returnValue.value.getTxnStatus().equals("s")) {
                        view.showPaySuccess(response.returnValue.value);
                    } else {
                        view.waitPay(response.returnValue.value.getBizOrderNumber());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    view.showPayFailed(new ErrorInfo(code, message));
                }
            });
    }


    /**
     * Sums the printed lines of every existing item name, then adds the new item's lines. Example:
     * existing names take 2 and 3 lines and the new name takes 2 with a nonzero discount. The 2
     * doubles to 4, the total is 9, and -1 is returned. Without the discount the total is 7,
     * returned if the page size is at least 7.
     */
    @Override
    public int addTaxGoodsToLocal(List<TaxGoodsModel> goodsModelList, TaxGoodsModel goodsModel) {
        PageSpecs pageSpecs = FlashDrawerApp.getInstance().getTaxContext().getPageSpecs();
        int totalLines = 0;
        for (int i = 0; i < goodsModelList.size(); i++) {
            totalLines += pageSpecs.getLinesOfItemName((goodsModelList.get(i)).getFullName());//循环获取之前已经添加进表格的货品名称所占行数，并且在最后累加
        }
        int addlinsCount = pageSpecs.getLinesOfItemName(goodsModel.getFullName());
        if (TaxNumberFormat.parseDouble(goodsModel.discount) != 0.0) { //判断是否有折扣行,有的话则需要加入折扣行一起判断是否可加入当前表格
            // A nonzero discount counts as an extra row taking as many lines as the name itself.
            addlinsCount += addlinsCount;
        }
        totalLines += addlinsCount;
        if (totalLines > pageSpecs.getPageSize()) { //超过表格行数,返回-1,表示不可加入表格
            return -1;
        }
        // A second cap of 8 lines applies whatever the page size is.
        if (totalLines > 8) {
            return -1;
        }
        return totalLines;
    }

    @Override
    public int saveTaxGoods(List<TaxGoodsModel> goodsList) {
        int lastLinesCount = 0;

        InvoiceView invoiceGoodsList = form.invoiceForm;
        List<TaxGoods> taxGoods = invoiceGoodsList.getTaxGoods();
        // The invoice list is cleared and rebuilt from goodsList in order, each item converted
        // with the current tax places. The invoice mirrors the list exactly, duplicates included.
        taxGoods.clear();
        for (TaxGoodsModel goodsModel : goodsList) {
            TaxGoods taxGoods1 = TaxGoodsHelper.getTaxGoods(goodsModel, taxPlacesSource.getTaxPlaces());
            taxGoods.add(taxGoods1);
        }
        invoiceGoodsList.updateAmount();
        // Totals are recomputed on every call, but they are pushed only to an active view.
        if (view.isActive()) {
            view.updateAmountInfo(invoiceGoodsList.getAmount(), invoiceGoodsList.getTaxAmount(), invoiceGoodsList.getTotalAmount());
        }
        return lastLinesCount;
    }

    @Override
    public void start() {
        InvoiceView formView = form.invoiceForm;
        TaxServerParams serverParams = TaxDeviceSettings.getInstance().getTaxServerParams();
        PageSpecs pageSpecs = FlashDrawerApp.getInstance().getTaxContext().getPageSpecs();
        // Page size and fpggdm are copied into the form only while the view is active. Seeding the
        // default goods below happens either way.
        if (view.isActive()) {
            formView.setPageSize(pageSpecs.getPageSize());
            formView.setFpGgDm(serverParams.fpggdm);

            view.showInvoicePageSpecs(pageSpecs);//跟据当前加载的设备局数设置表格行数。
        }
        // The default goods go only into an empty form, and only when their zxCode is non-empty.
        // Calling start again on a filled form leaves its goods untouched.
        if (formView.getTaxGoods().size() == 0) {
            // set default goods to form
            if (!form.defaultGoods.zxCode.isEmpty()) {
                TaxGoods goods =
                    TaxGoodsHelper.getTaxGoods(form.defaultGoods,
                        taxPlacesSource.getTaxPlaces());
                formView.getTaxGoods().add(goods);
            }
        }
        // refreshView returns early for an inactive view, so this call keeps the totals current
        // even then.
        formView.updateAmount();
        refreshView();
        // An empty keyword loads the catalogue. The results reach the view through showSkuList.
        queryTaxGoods("");
    }

    /**
     * Converts the invoice's tax goods into models. Each showPrice is taken from taxPrice, or
     * computed from price and taxrate when that is blank. The list and the three totals are then
     * pushed to the view.
     */
    private void refreshView() {

        if (!view.isActive()) {
            return;
        }
        InvoiceView formView = form.invoiceForm;
        formView.updateAmount();

        List<TaxGoods> goods = formView.getTaxGoods();
        List<TaxGoodsModel> goodsModels =
            TaxGoodsHelper.getGoodsModelList(goods, true);
        for (TaxGoodsModel model : goodsModels) {
            model.showPrice = model.taxPrice;
            if (TextUtils.isEmpty(model.showPrice)) {
                model.showPrice = taxPlacesSource.getTaxArith().calcTaxPriceByPrice(model.price, model.taxrate);
            }
        }
        view.showGoodsList(goodsModels, form.defaultGoods);
        view.updateAmountInfo(formView.getAmount(), formView.getTaxAmount(), formView.getTotalAmount());

    }

    @Override
    public void queryTaxGoods(String keyword) {
        QueryGoodsList.Request request = new QueryGoodsList.Request(keyword);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<QueryGoodsList.Response>() {
            @Override
            public void onSuccess(QueryGoodsList.Response response) {
                // This early return is redundant with showSkuList's own check. The onError path
                // relies on that check alone.
                if (!view.isActive()) {
                    return;
                }
                //查询货品成功
                showSkuList(response.getGoodsList());
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed query shows an empty catalogue instead of leaving a stale one.
                showSkuList(new ArrayList<GoodsInfo>());
            }
        });
    }

    @Override
    public void clearGoods() {
        InvoiceView formView = form.invoiceForm;
        // check default goods
        if (formView.getTaxGoods().size() == 1) {
            TaxGoodsModel defaultItem = form.defaultGoods;

            TaxGoods checkItem = formView.getTaxGoods().get(0);
            if (checkItem.taxCode.equals(defaultItem.taxCode)
                && checkItem.zxCode.equals(defaultItem.zxCode)) {
                formView.getTaxGoods().clear();
                formView.getTaxGoods().add(
                    TaxGoodsHelper.getTaxGoods(defaultItem, taxPlacesSource.getTaxPlaces()));
            } else {
                formView.getTaxGoods().clear();
            }
        } else {
            form.invoiceForm.getTaxGoods().clear();
        }

        refreshView();
    }

    /**
     * GoodsInfo entries are converted with the app's tax context before reaching the view.
     */
    private void showSkuList(List<GoodsInfo> goodsInfoList) {

        if (!view.isActive()) {
            return;
        }
        // show all goodsInfoList
        List<TaxGoodsModel> goodsModelList = TaxGoodsHelper
            .getTaxGoodsModelList(goodsInfoList, FlashDrawerApp.getInstance().getTaxContext());
        view.updateSkuList(goodsModelList);

    }
}
