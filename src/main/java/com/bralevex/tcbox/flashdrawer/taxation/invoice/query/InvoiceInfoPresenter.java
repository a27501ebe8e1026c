/*
 * Connects the invoice-stock view to its use cases: it queries the stock for the current invoice
 * type and reports recalls. The password and the verification flag are kept in the BspInfo object
 * shared through BspInfoProvider. Every callback returns early when the view is no longer active.
 * A failed recall clears the password and asks the view for a new one, so the view's stored recall
 * can be sent again.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase.ReportInvoice;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;

public class InvoiceInfoPresenter implements RefundContract.Presenter {

    private UseCaseRegistry executor;

    private RefundContract.View2 view;
    private BspInfoProvider invoiceInfoHolder;

    public InvoiceInfoPresenter(UseCaseRegistry executor, RefundContract.View2 view, BspInfoProvider invoiceInfoHolder) {
        this.executor = executor;

        // Throws at once on a null view, then registers itself with the view so the view can call
        // back.
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.invoiceInfoHolder = invoiceInfoHolder;

        this.view.setPresenter(this);
    }

    @Override
    public boolean hasBspkl() {
        return invoiceInfoHolder.getBspInfo().hasBspkl();
    }

    @Override
    public void setBspkl(String bspkl) {
        invoiceInfoHolder.getBspInfo().bspkl = bspkl;
    }

    @Override
    public boolean hasBsp() {
        // A BSP counts as present only when bspbh is neither null nor empty.
        return !TextUtils.isEmpty(invoiceInfoHolder.getBspInfo().bspbh);
    }

    @Override
    public void doQueryInvoiceList() {
        // fplxdm is read from BspInfo at call time, so each query uses the current invoice type.
        executor.execute(new QueryGpInfoUseCase.GpInfoRequest(invoiceInfoHolder.getBspInfo().fplxdm)
                , new UseCase.UseCaseCallback<QueryGpInfoUseCase.GpInfoResult>() {
            @Override
            public void onSuccess(QueryGpInfoUseCase.GpInfoResult response) {
                if (!view.isActive()) {
                    return;
                }

                view.showInvoiceInfo(response.gpInfoList);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (!view.isActive()) {
                    return;
                }

                view.showQueryInvoiceFailed(errMessage);
            }
        });

    }

    @Override
    public void cancelQueryInvoiceList() {
        // Cancels by use-case class, which matches the query started in doQueryInvoiceList.
        executor.cancel(QueryGpInfoUseCase.class);
    }

    @Override
    public void doRefundInvoice(String fpdm, String qshm, int fpfs) {
        executor.execute(new ReportInvoice.ReportRequest(invoiceInfoHolder.getBspInfo()
                , fpdm, qshm, fpfs), new UseCase.UseCaseCallback<ReportInvoice.ReportResult>() {
            @Override
            public void onSuccess(ReportInvoice.ReportResult response) {
                if (!view.isActive()) {
                    return;
                }

                // The password is marked verified only after a recall succeeds.
                invoiceInfoHolder.getBspInfo().setPwdVerified(true);
                view.showRefundInvoice(response.getmInvoiceInfo());
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (!view.isActive()) {
                    return;
                }

                // Order matters: clear the password, show the error, then reopen the prompt; the
                // view resends its stored recall once a new password is entered.
                emptyBspkl();
                view.showRefundInvoiceFailed(errMessage);
                view.showEnterBspkl();
            }
        });
    }

    @Override
    public void emptyBspkl() {
        invoiceInfoHolder.getBspInfo().clearErrorBspkl();
    }

    @Override
    public void start() {
    }
}
