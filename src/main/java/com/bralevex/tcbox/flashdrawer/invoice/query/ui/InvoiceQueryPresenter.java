/*
 * Presents one TaxInvoice that is fixed at construction. start turns it into a TaxInvoiceModel of
 * display-ready fields and passes that model to the view. Each of the two actions runs a use case
 * through the UseCaseRegistry and reports the result back through view methods. Every callback
 * returns early when the view is no longer active. The constructor registers this presenter with
 * the view through setPresenter, so the view holds it as soon as it exists.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

public class InvoiceQueryPresenter implements InvoiceQueryContract.Presenter {
    private final UseCaseRegistry executor;
    private final InvoiceQueryContract.View2 view;
    private final TaxInvoice invoice;


    public InvoiceQueryPresenter(@NonNull UseCaseRegistry usecaseExecutor, @NonNull TaxInvoice invoice, @NonNull InvoiceQueryContract.View2 view) {
        executor = usecaseExecutor;
        this.view = view;
        this.invoice = invoice;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

        // The local variable shadows the field; the field is the source and the model is what the
        // view receives.
        TaxInvoiceModel invoice = toModel(this.invoice);
        view.setTaxInvoice(invoice);
    }

    /**
     * This method copies fields one to one, except that the date and the three amounts are
     * formatted, the total is also converted with number2CNMontrayUnit, and rechecker maps to
     * checker.
     */
    private TaxInvoiceModel toModel(TaxInvoice invoice) {
        TaxNumberFormat tnf = TaxNumberFormat.getInstance();
        TaxInvoiceModel model = new TaxInvoiceModel();
        model.date = DateUtils2.formatDate(invoice.date);
        model.amount = tnf.formatAmount(invoice.amount);
        model.fpdm = invoice.code;
        model.skSbBh = invoice.skSbBh;
        model.fphm = invoice.number;
        model.payee = invoice.payee;
        model.checker = invoice.rechecker;
        model.drawer = invoice.drawer;
        model.gfNsrSbh = invoice.gfNsrSbh;
        model.gfNsrMc = invoice.gfNsrMc;
        model.xfNsrSbh = invoice.xfNsrSbh;
        model.gfKhhZh = invoice.gfKhhZh;
        model.gfDzDh = invoice.gfDzDh;
        model.xfKhhZh = invoice.xfKhhZh;
        model.xfDzDh = invoice.xfDzDh;
        model.state = invoice.state;
        model.xfNsrMc = invoice.xfNsrMc;
        model.remark = invoice.remark;
        model.taxAmount = tnf.formatAmount(invoice.taxAmount);
        model.totalAmount = tnf.formatAmount(invoice.totalAmount);
        model.totalAmountCh = tnf.number2CNMontrayUnit(invoice.totalAmount);
        model.fpLxDm = invoice.fplxdm;
        // The goods list is converted by TaxGoodsHelper with its flag set to false.
        model.goodsList = TaxGoodsHelper.getGoodsModelList(invoice.goodsList, false);
        return model;
    }

    /**
     * 打印发票联
     */
    @Override
    public void doPrintInvoiceNumber(int taxIndex, String taxpayerId, String userSign, String pinCode) {
        // taxpayerId, userSign and pinCode build the RegisterTaxDevice request, and taxIndex is
        // not part of it.
        executor.execute(new RegisterTaxDevice.Request(taxpayerId, userSign, pinCode), new UseCase.UseCaseCallback<RegisterTaxDevice.Response>() {
            @Override
            public void onSuccess(RegisterTaxDevice.Response response) {
                if (!view.isActive()) return;
                // Passing null tells the view the call succeeded, so the view has to tell the two
                // outcomes apart by null versus a message.
                view.showPrintInfo(null);
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isActive()) return;
                view.showPrintInfo(message);
            }
        });
    }

    @Override
    public void doNullCalcel(String fpdm, String fphm, String fpzldm, String fpzfyy, String fpzfbz) {
        // The request takes fpdm, fphm, fpzfyy and fpzfbz, with the fixed value 1 in the third
        // position.
        executor.execute(new CancelInvalidInvoiceUseCase.Request(fpdm, fphm, 1, fpzfyy, fpzfbz), new UseCase.UseCaseCallback<CancelInvalidInvoiceUseCase.Response>() {
            @Override
            public void onSuccess(CancelInvalidInvoiceUseCase.Response response) {
                if (!view.isActive()) return;
                view.showFpZfSuccess("作废发票成功");
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isActive()) return;
                // The failure code and message are wrapped together so the view gets both.
                view.showFpZfFailed(new ErrorInfo(code, message));
            }
        });

    }
}
