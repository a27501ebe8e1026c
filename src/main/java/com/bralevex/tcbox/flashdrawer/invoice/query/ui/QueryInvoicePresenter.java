/*
 * Serves the date-range invoice query contract (InvoiceQueryContract2). It offers a date-range
 * query and a query by code alone, besides the same print and doNullCalcel requests as
 * InvoiceQueryPresenterImpl. Each call is wrapped in a use-case request run by the
 * UseCaseRegistry, and every callback returns early when the view is no longer active. Unlike
 * InvoiceQueryPresenterImpl, query results reach the view unfiltered, including invoices with a
 * nonzero errorNo.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.device.RegisterTaxDevice;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;

import java.util.Date;

public class QueryInvoicePresenter implements InvoiceQueryContract2.QueryPresenter {

    private UseCaseRegistry useCaseHandler;

    private InvoiceQueryContract2.QueryView view;

    public QueryInvoicePresenter(UseCaseRegistry useCaseRegistry,
                                      InvoiceQueryContract2.QueryView v) {
        useCaseHandler = useCaseRegistry;
        // checkNotNull throws NullPointerException for a null view; after that the presenter hands
        // itself to the view.
        view = Preconditions.checkNotNull(v, "view cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void doQueryInvoice(String code, Date startDate, Date endDate) {

        // Uses the code-and-date-range form of QueryInvoiceList.Request, the same use case as the
        // number-range query.
        final QueryInvoiceList.Request request = new QueryInvoiceList.Request(code, startDate, endDate);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
            @Override
            public void onSuccess(QueryInvoiceList.Response response) {
                if (!view.isActive()) {
                    return;
                }
                // The list is passed on as received, without removing entries by errorNo.
                view.showQueryInfo(response.invoiceList);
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
    public void queryVerifyFailed(String code){
        // Builds the request from the code alone; results and errors go to the same view callbacks
        // as doQueryInvoice, so the view cannot tell the two queries apart by callback.
        final QueryInvoiceList.Request request = new QueryInvoiceList.Request(code);
        useCaseHandler.execute(request, new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
            @Override
            public void onSuccess(QueryInvoiceList.Response response) {
                if (!view.isActive()) {
                    return;
                }
                view.showQueryInfo(response.invoiceList);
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
        // Both queries run the QueryInvoiceList use case, and cancellation is keyed by that class.
        useCaseHandler.cancel(QueryInvoiceList.class);
    }

    @Override
    public void doPrintInvoiceNumber(int serviceType, String pin, String taxPayerId, String fileOfUPselfKey) {
        // As in InvoiceQueryPresenterImpl, serviceType is left out of the request.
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
        // The third request argument is fixed at 1; code is captured and passed back with the
        // entity on success so the view can match the reply to the invoice.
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
