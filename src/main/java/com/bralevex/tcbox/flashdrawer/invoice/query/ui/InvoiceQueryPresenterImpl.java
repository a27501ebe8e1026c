/*
 * Turns the invoice-number query screen's requests into use-case requests run by a
 * UseCaseRegistry. Each method builds a request and executes it with a callback. On completion the
 * callback checks view.isActive before calling the matching show method, so late results for a
 * detached fragment are dropped. Query results have invoices with a nonzero errorNo removed before
 * display, and cancelQueryInvoice stops the query use case by its class.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.util.List;

public class InvoiceQueryPresenterImpl implements InvoiceQueryContract3.Presenter {

    private UseCaseRegistry useCaseHandler;

    private InvoiceQueryContract3.View2 view;

    public InvoiceQueryPresenterImpl(UseCaseRegistry useCaseRegistry,
                                     InvoiceQueryContract3.View2 v) {
        useCaseHandler = useCaseRegistry;
        // A null view throws NullPointerException here; after that the presenter registers itself
        // so the view can call back into it.
        view = Preconditions.checkNotNull(v, "view cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void doQueryInvoice(String type,String code, String startNumber, String endNumber) {
        // The type, code and number range are passed through unchanged; the fragment has already
        // checked them before calling.
        final QueryInvoiceList.Request request = new QueryInvoiceList.Request(type,code, startNumber, endNumber);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
            @Override
            public void onSuccess(QueryInvoiceList.Response response) {
                if (!view.isActive()) {
                    return;
                }
                // Filtering changes response.invoiceList itself and passes that same list on.
                view.showQueryInfo(filterValidInvoices(response.invoiceList));
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()) {
                    return;
                }
                view.showQueryInfoError(msg);
            }
        });
    }

    @Override
    public void cancelQueryInvoice() {
        // Cancellation is keyed by the use-case class, not by a particular request.
        useCaseHandler.cancel(QueryInvoiceList.class);
    }

    // Removes invoices that carry an error number; iterates backwards so removal skips nothing
    private List<TaxInvoice> filterValidInvoices(List<TaxInvoice> sourceList) {
        // Works on the given list in place: for errorNo values [0, 5, 0], index 1 is removed and
        // the same list then holds the two zero entries.
        for (int i = sourceList.size() - 1; i >= 0; i--) {
            TaxInvoice invoice = sourceList.get(i);
            if (invoice.errorNo != 0){
                sourceList.remove(i);
            }
        }
        return sourceList;
    }

    @Override
    public void doPrintInvoiceNumber(int serviceType, String pin, String taxPayerId, String fileOfUPselfKey) {
        // serviceType is not included in the request; only the pin, taxpayer id and key are sent.
        final RegisterTaxDevice.Request request = new RegisterTaxDevice.Request(pin, taxPayerId, fileOfUPselfKey);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<RegisterTaxDevice.Response>() {
            @Override
            public void onSuccess(RegisterTaxDevice.Response response) {
                if (!view.isActive()){
                    return;
                }
                view.showPrintInfo();
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()){
                    return;
                }
                view.showPrintInfoError(msg);
            }
        });
    }

    @Override
    public void doNullCalcel(String number, String code, String email, String resion) {
        // The request takes number, code, the fixed value 1 and the reason; code is captured by
        // the callback and given back to the view on success.
        final CancelInvalidInvoiceUseCase.Request request = new CancelInvalidInvoiceUseCase.Request(number, code, 1, resion);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<CancelInvalidInvoiceUseCase.Response>() {
            @Override
            public void onSuccess(CancelInvalidInvoiceUseCase.Response response) {
                if (!view.isActive()){
                    return;
                }
                view.showNullCalcelGet(response.getNullInvoiceEntity(),code);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()){
                    return;
                }
                view.showNullCalcelInfoError(msg);
            }
        });
    }
}
