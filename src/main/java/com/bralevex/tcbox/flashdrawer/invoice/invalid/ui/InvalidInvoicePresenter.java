/*
 * Runs the blank-cancellation and remaining-invoice use cases through the shared UseCaseRegistry
 * and routes each result to the fragment's View2 callbacks. The constructor hands itself to the
 * view, so the view has its presenter as soon as this object is built. Every callback first checks
 * isActive and drops the result if the fragment is no longer added.
 */
package com.bralevex.tcbox.flashdrawer.invoice.invalid.ui;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryRemainingInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase.CancelInvalidInvoiceUseCase;

/**
 * Listens to user actions from the UI ({@link InvalidInvoiceFragment}) and runs the matching use cases.
 */
public class InvalidInvoicePresenter implements InvalidInvoiceContract.Presenter {

    private UseCaseRegistry useCaseExecutor;
    private InvalidInvoiceContract.View2 view;

    public InvalidInvoicePresenter(UseCaseRegistry useCaseExecutor,
                                  InvalidInvoiceFragment view) {
        this.useCaseExecutor = useCaseExecutor;
        this.view = view;

        view.setPresenter(this);
    }

    /**
     * Nothing loads on start; work begins only when the view calls doNullCalcel or
     * doQueryBuyInvoiceNumber.
     */
    @Override
    public void start() {

    }

    @Override
    public void doNullCalcel(String invoiceCode, String invoiceNumber, String zfr, String currentType) {

        // The request is built with type 0 and currentType in the reason slot. zfr is not
        // forwarded, and the four-argument constructor leaves remark null.
        useCaseExecutor.execute(new CancelInvalidInvoiceUseCase.Request(invoiceCode, invoiceNumber, 0, currentType),
                new UseCase.UseCaseCallback<CancelInvalidInvoiceUseCase.Response>() {
                    @Override
                    public void onSuccess(CancelInvalidInvoiceUseCase.Response response) {
                        // Checked first so that a result arriving after the fragment is detached
                        // never touches its views.
                        if (!view.isActive()) {
                            return;
                        }
                        view.showNullCalcelGet(response.getNullInvoiceEntity());
                    }

                    @Override
                    public void onError(int errcode, String errinfo) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showNullCalcelInfoError(errinfo);
                    }
                });
    }

    @Override
    public void doQueryBuyInvoiceNumber(String domainType) {
        useCaseExecutor.execute(new QueryRemainingInvoice.Request(domainType),
                new UseCase.UseCaseCallback<QueryRemainingInvoice.Response>() {
                    @Override
                    public void onSuccess(QueryRemainingInvoice.Response response) {
                        if (!view.isActive()) {
                            return;
                        }
                        // The response's syfs is shown as the remaining count.
                        view.showBuyInfo(response.invoiceCode, response.invoiceNumber, response.syfs);
                    }

                    @Override
                    public void onError(int errcode, String errinfo) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showQueryInfoError(errinfo);
                    }
                });

    }
}
