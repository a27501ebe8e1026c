/*
 * Connects the red-invoice query view to the use-case registry. Each query builds a request from
 * the settings' invoice type code plus the caller's arguments, runs it through the registry, and
 * passes the result or error back to the view. Results are passed on only while view.isActive() is
 * true. The constructor registers itself with the view through setPresenter. The invoice found by
 * the last number query is kept so that start() can show it again, and start() also refreshes the
 * current invoice code. Type changes from FpLxListener clear the view's code field and query the
 * code again for the new type.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryOriginalInvoice;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

public class RedInvoicePresenter implements FpLxListener, RedInvoiceContract.Presenter {

    private final UseCaseRegistry taskExecutor;

    private final InvoiceTaxSettings taxInfo;

    private RedInvoiceContract.View2 view;

    /**
     * Set only when doQueryInvoiceNumber succeeds; stays null until then, and start() shows it
     * again.
     */
    private TaxInvoice currentInvoice;

    public RedInvoicePresenter(@NonNull UseCaseRegistry dispatcher, @NonNull InvoiceTaxSettings taxInfo,
                               @NonNull RedInvoiceContract.View2 view) {
        this.taskExecutor = Preconditions.checkNotNull(dispatcher);
        this.taxInfo = Preconditions.checkNotNull(taxInfo);
        this.view = Preconditions.checkNotNull(view);
        view.setPresenter(this);
    }

    @Override
    public void doQueryInvoiceNumber(String code, String beginNumber, String endNumber) {
        // The type code always comes from the settings, not from a type picked through
        // onFpLxChanged. The fragment passes one number as both begin and end, so the range covers
        // a single invoice.
        QueryInvoiceList.Request request = new QueryInvoiceList.Request(taxInfo.getFpLxDm(), code, beginNumber, endNumber);
        taskExecutor.execute(request, new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
            @Override
            public void onSuccess(QueryInvoiceList.Response output) {
                // Results that arrive after the view stops being active are dropped, so a closed
                // screen is never updated.
                if (!view.isActive()) {
                    return;
                }

                // Only the first invoice in the response is kept and shown.
                currentInvoice = output.invoiceList.get(0);
                view.showInvoice(currentInvoice);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) {
                    return;
                }

                view.showQueryInfoFailed(new ErrorInfo(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void cancelQueryInvoice() {
        // Cancels by use-case class, so it stops whatever QueryInvoiceList request the registry is
        // running.
        taskExecutor.cancel(QueryInvoiceList.class);
    }

    @Override
    public void doQueryHzJe(String fhzsbm, String fhzfphm) {
        // Asks for the summary record of the original invoice by code and number; the view gets it
        // in showHzJe.
        QueryOriginalInvoice.QueryOriginalInvoiceRequest request = new QueryOriginalInvoice.QueryOriginalInvoiceRequest(taxInfo.getFpLxDm(),fhzsbm,fhzfphm);
        taskExecutor.execute(request, new UseCase.UseCaseCallback<QueryOriginalInvoice.QueryOriginalInvoiceResponse>() {
            @Override
            public void onSuccess(QueryOriginalInvoice.QueryOriginalInvoiceResponse response) {
                if (!view.isActive()) {
                    return;
                }
                view.showHzJe(response.hzJeInfo);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (!view.isActive()) {
                    return;
                }
                view.showHzJeFailed(new ErrorInfo(errorCode, error));
            }
        });
    }

    @Override
    public void cancelQueryHzJe() {
        taskExecutor.cancel(QueryOriginalInvoice.class);
    }
    @Override
    public void start() {
        // Shows the cached invoice again when the view restarts, for example after onResume.
        if (currentInvoice != null) {
            view.showInvoice(currentInvoice);
        }

        // The empty argument makes queryDqFpDm fall back to the settings' type code.
        queryDqFpDm("");
    }

    @Override
    public void queryDqFpDm(String detailFpDm) {
        // Null or empty input falls back to the configured type; a type from onFpLxChanged is used
        // as given.
        if(TextUtils.isEmpty(detailFpDm)){
            detailFpDm=taxInfo.getFpLxDm();
        }
        String fplxdm = detailFpDm ;
        taskExecutor.execute(new UpdateInvoiceType.Request(fplxdm),
                new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()) {
                    return;
                }

                view.showDqFpDmFailed(new ErrorInfo(errorCode, msg));
            }

            @Override
            public void onSuccess(UpdateInvoiceType.Response response) {
                if (!view.isActive()) {
                    return;
                }

                TaxDiskInfo info = response.taxDiskInfo;
                // Reads the current code for the type returned in the response, not for the local
                // variable fplxdm.
                String detailCode = info.getDqFpDm(response.fplxdm);
                view.showDqFpDm(detailCode);
            }
        });
    }

    @Override
    public void onFpLxChanged(String fplxdm) {
        if (!view.isActive()) {
            return;
        }

        // The view first clears and disables the code input. It is enabled again in showDqFpDm or
        // showDqFpDmFailed when this query returns.
        view.showQueryDqFpDm();
        queryDqFpDm(fplxdm);
    }
}
