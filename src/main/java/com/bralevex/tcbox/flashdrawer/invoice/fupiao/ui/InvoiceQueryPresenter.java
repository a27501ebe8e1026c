/*
 * Looks up a single invoice for the query screen. queryInvoice builds a QueryInvoiceList request
 * from the tax settings' type plus the given code and number, then hands it to the use-case
 * registry. The callback keeps the first invoice of the result, or null, in a field whether or not
 * the view is still active. The view is told only while isActive returns true. start does nothing,
 * so no work begins until queryInvoice is called.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

/**
 * 发票查询
 */
public final class InvoiceQueryPresenter implements InvoiceQueryContract.Presenter {

    private final UseCaseRegistry useCaseExecutor;
    private final InvoiceTaxSettings taxpayerProfile;
    private final InvoiceQueryContract.View2 view;

    /**
     * Holds the last query result; it is reset to null on a null or empty list and on error.
     */
    private TaxInvoice invoice = null;

    public InvoiceQueryPresenter(@NonNull UseCaseRegistry useCaseRegistry,
                                 @NonNull InvoiceTaxSettings taxSettings,
                                 @NonNull InvoiceQueryContract.View2 view) {
        this.useCaseExecutor = Preconditions.checkNotNull(useCaseRegistry);
        this.taxpayerProfile = Preconditions.checkNotNull((taxSettings));
        this.view = Preconditions.checkNotNull(view);
        // Registers with the view so the view can call back into this presenter.
        this.view.setPresenter(this);
    }


    @Override
    public void queryInvoice(String invoiceTypeCode, String invoiceNum) {

        // The same invoice number fills both of the last two request arguments.
        QueryInvoiceList.Request request = new QueryInvoiceList.Request(
                taxpayerProfile.getFpLxDm(), invoiceTypeCode, invoiceNum, invoiceNum);

        useCaseExecutor.execute(request,
                new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
                    @Override
                    public void onSuccess(QueryInvoiceList.Response response) {
                        // A null or empty list clears the stored invoice, so the view is
                        // shown null.
                        if (response.invoiceList != null && response.invoiceList.size() > 0) {
                            invoice = response.invoiceList.get(0);
                        } else {
                            invoice = null;
                        }

                        if(!view.isActive())
                            return;

                        view.showInvoice(invoice);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        invoice = null;

                        if(!view.isActive())
                            return;

                        view.showQueryInvoiceFailed(new ErrorInfo(errorCode, errorMsg));
                    }
                });
    }

    @Override
    public void start() {

    }
}
