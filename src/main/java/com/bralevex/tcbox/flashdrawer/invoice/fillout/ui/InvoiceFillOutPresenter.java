/*
 * Presenter that turns the edited InvoiceView into issued and printed invoices through the
 * UseCaseRegistry. Both issue methods and start run prepareForIssue on a copy of invoiceView, so
 * the preview and the issued data get the same line rework. A successful IssueInvoice stores its
 * result in the invoice field, which printInvoice later reuses for a RegisterTaxDevice request.
 * Every callback checks view.isActive before touching the view, because results can arrive after
 * the screen has gone.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.device.IssueInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.InvoiceView;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InvoiceFillOutPresenter implements InvoiceFillOutContract.Presenter {

    private final UseCaseRegistry useCaseHandler;
    private final InvoiceView invoiceView;
    private final InvoiceFillOutContract.View2 view;
    private TaxInvoice invoice;
    private TaxNumberFormat amountFormatter = new TaxNumberFormat();

    public InvoiceFillOutPresenter(@NonNull UseCaseRegistry useCaseHandler,
                                   @NonNull InvoiceView invoiceView,
                                   @NonNull InvoiceFillOutContract.View2 view) {
        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler cannot be null!");
        this.invoiceView = Preconditions.checkNotNull(invoiceView, "fillOutInvoice cannot be null");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        // Registers this presenter with the view, so the view can call back as soon as
        // construction ends.
        this.view.setPresenter(this);
    }

    @Override
    public void makeInvoice() {

        useCaseHandler.execute(new IssueInvoice.Request(prepareForIssue(invoiceView)), new UseCase.UseCaseCallback<IssueInvoice.Response>() {
            @Override
            public void onSuccess(IssueInvoice.Response response) {
                // Stored before the isActive check, so a later printInvoice still has the result
                // even if the view was gone when issuing finished.
                invoice = response.invoice;

                if (!view.isActive()){
                    return;
                }

                view.updateInvoiceResult(invoice.code, invoice.number);
                // In remote mode no print request is sent from here. Otherwise
                // doPrintInvoiceNumber runs after the success message.
                if (response.isRemoteMode) {
                    view.showPrintSuccessful("打印成功");
                } else {
                    view.showMakeSuccess("发票填开成功，正在打印中...");
                    doPrintInvoiceNumber(response.invoice.code,
                            response.invoice.number, response.invoice.fplxdm);
                }

            }

            @Override
            public void onError(int errorCode, String message) {

                if (!view.isActive()){
                    return;
                }

                // The error code is appended in brackets. For example, message "busy" with code 5
                // shows "busy (5)".
                view.showMakeFailed(message + " (" + errorCode + ")");
            }
        });
    }

    /**
     * Used after a local-mode issue and by printInvoice. It only reports the result to the view
     * and changes no presenter state.
     */
    public void doPrintInvoiceNumber(String fpdm, String fphm, String fplxdm) {

        useCaseHandler.execute(new RegisterTaxDevice.Request(fpdm, fphm, fplxdm), new UseCase.UseCaseCallback<RegisterTaxDevice.Response>() {
            @Override
            public void onSuccess(RegisterTaxDevice.Response response) {

                if (!view.isActive()){
                    return;
                }

                view.showPrintSuccessful("打印成功");
            }

            @Override
            public void onError(int errorCode, String message) {

                if (!view.isActive()){
                    return;
                }

                view.showPrintFailed(message + " (" + errorCode + ")");
            }
        });
    }

    @Override
    public void makeInvoiceNormal() {
        useCaseHandler.execute(new IssueInvoice.Request(prepareForIssue(invoiceView)), new UseCase.UseCaseCallback<IssueInvoice.Response>() {
            @Override
            public void onSuccess(IssueInvoice.Response response) {

                if (!view.isActive()){
                    return;
                }

                // Unlike makeInvoice, the result is kept only while the view is active, and no
                // print request follows.
                invoice = response.invoice;
                view.showMakeSuccess("发票填开成功");
                view.updateInvoiceResult(invoice.code, invoice.number);
            }

            @Override
            public void onError(int errorCode, String message) {

                if (!view.isActive()){
                    return;
                }

                view.showMakeFailed(message + " (" + errorCode + ")");
            }
        });
    }

    @Override
    public void printInvoice() {
        // Does nothing until an issue has succeeded in this presenter instance.
        if (invoice == null) {
            return;
        }

        doPrintInvoiceNumber(invoice.code, invoice.number, invoice.fplxdm);
    }

    @Override
    public void clearLastInvoiceInfo() {
        // Only invoiceView is renewed. The invoice field keeps the last issued result, so
        // printInvoice can still send it.
        invoiceView.renew();
    }

    @Override
    public void start() {
        view.showFpGg(invoiceView.getFpGgDm());
        showInvoiceModels();
    }

    /**
     * Works on the result of copy() rather than on the argument, so invoiceView keeps what the
     * user entered. Each call redoes the line rework from scratch.
     */
    private InvoiceView prepareForIssue(InvoiceView invoice) {

        InvoiceView clone = invoice.copy();
        clone.setSpbmBbh(BaseAppContext.getInstance().getSpbmBbh());

        List<TaxGoods> goodses = clone.getTaxGoods();
        // Read from the argument, not the copy. Zero takes the branch that inserts discount rows,
        // and any other value folds the discount back into the line.
        int kpLx = invoice.getKpLx();

        List<TaxGoods> needRemoveGoods = new ArrayList<>();
        for (int i = 0; i < goodses.size(); i++) {
            TaxGoods goods = goodses.get(i);

            // 零税率标识
            if (goods.lslbs > 0) {
                // The flag is made to agree with the rate. A nonzero rate clears lslbs to 0, and a
                // zero rate with no flag sets it to 3. doubleValue treats 0.00 as zero whatever
                // the scale.
                if (goods.taxrate.doubleValue() != 0) {
                    goods.lslbs = 0;
                }
            } else {
                if (goods.taxrate.doubleValue() == 0) {
                    goods.lslbs = 3;
                }
            }

            goods.updateAmount();

            //处理金额与数量
            goods.fixPriceAndQuantity();

            //处理折扣
            goods.fphxz = 0;
            // compareTo ignores scale, so 0.00 counts as no discount. discountTotal must not be
            // null here.
            if (BigDecimal.ZERO.compareTo(goods.discountTotal) != 0) {   // 有折扣金额
                TaxGoods discountItem = goods.getDiscountItem();
                if (kpLx == 0) {      // 正票加行折扣
                    goods.fphxz = 2;
                    // The discount item is inserted right after its line, and i is moved onto it,
                    // so the loop's own i++ skips it. For example, [A, B] with a discount on A
                    // becomes [A, D, B], and the next pass handles B at index 2.
                    i++;
                    goodses.add(i, discountItem);
                } else {                                  // 红票去掉折扣金额

                    BigDecimal discountTotal = discountItem.totalAmount;
                    //加上折扣等于原本的总价
                    goods.totalAmount = goods.totalAmount.add(discountTotal);
                    goods.discount = BigDecimal.ZERO;
                    //重新计算单价
                    goods.updatePriceByTotalAmount();

                    if (goods.amount.compareTo(BigDecimal.ZERO) == 0) {
                        // 数量为0，则移除该商品
                        needRemoveGoods.add(goods);
                    }
                }
            }
        }

        // Removal waits until after the index loop so that deleting entries cannot shift the
        // indices the loop still uses.
        for (TaxGoods goods : needRemoveGoods) {
            goodses.remove(goods);
        }

        // Totals are recomputed after insertions and removals so that they match the final line
        // list.
        clone.updateAmount();

        return clone;
    }

    private void showInvoiceModels() {
        List<TaxInvoiceModel> models = toInvoiceModels(prepareForIssue(invoiceView));
        // toInvoiceModels always returns a single-element list, so get(0) cannot fail. The page
        // size comes from the unprepared invoiceView.
        view.showInvoice(models.get(0), invoiceView.getPageSize());
    }

    private List<TaxInvoiceModel> toInvoiceModels(InvoiceView invoice) {
        TaxInvoiceModel model = new TaxInvoiceModel();
        model.date = DateUtils2.formatDate(invoice.getMakeDate());
        model.kpLx = invoice.getKpLx();
        model.fpdm = invoice.getInvoiceCode();
        model.fphm = invoice.getInvoiceNumber();
        model.gfNsrMc = invoice.getGfNsrMc();
        model.gfNsrSbh = invoice.getGfNsrSbh();
        model.xfNsrSbh = invoice.getNsrSbh();
        model.xfNsrMc = invoice.getNsrMc();
        model.skSbBh = invoice.getSkSbBh();
        model.payee = invoice.getPayee();
        model.drawer = invoice.getDrawer();
        model.checker = invoice.getRechecker();

        model.gfDzDh = invoice.getGfDzDh();
        model.gfKhhZh = invoice.getGfKhhZh();
        model.xfKhhZh = invoice.getXfKhhZh();
        model.xfDzDh = invoice.getXfDzDh();

        model.receiver = invoice.getGfSjh();

        model.amount = amountFormatter.formatAmount(invoice.getAmount());
        model.taxAmount = amountFormatter.formatAmount(invoice.getTaxAmount());
        model.totalAmount = amountFormatter.formatAmount(invoice.getTotalAmount());

        model.fpLxDm = invoice.getFpLxDm();
        model.xfSjh = invoice.getXfSjh();

        // The same total is also shown in words as a monetary amount, next to the numeric total
        // formatted above.
        model.totalAmountCh = amountFormatter.number2CNMontrayUnit(invoice.getTotalAmount());

        // The goods here are the prepared list, including any inserted discount rows.
        model.goodsList = TaxGoodsHelper.getGoodsModelList(invoice.getTaxGoods(), false);
        model.xxbbh = invoice.getXxbbh();
        model.remark = invoice.getRemark();

        List<TaxInvoiceModel> models = new ArrayList<>();
        models.add(model);
        return models;
    }

}
