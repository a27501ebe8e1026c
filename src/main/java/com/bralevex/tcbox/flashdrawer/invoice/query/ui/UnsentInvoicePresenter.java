/*
 * Runs QueryNotUploadUseCase to fetch a Counter for an invoice type, and UploadInvoiceUseCase to
 * upload with a given count, both through the UseCaseRegistry. Every callback returns early when
 * the view is no longer active, and the two cancel methods stop each use case by its class.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.QueryNotUploadUseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.usecase.UploadInvoiceUseCase;

public class UnsentInvoicePresenter implements UnsentInvoiceContract.Presenter {

    private UseCaseRegistry useCaseHandler;

    private UnsentInvoiceContract.View2 view;

    public UnsentInvoicePresenter(UseCaseRegistry useCaseRegistry,
                                 UnsentInvoiceContract.View2 v) {
        useCaseHandler = useCaseRegistry;
        // A null view throws NullPointerException; otherwise the presenter registers itself with
        // the view.
        view = Preconditions.checkNotNull(v, "view cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void doQueryWscFp(String type) {
        QueryNotUploadUseCase.QueryRequest queryReq = new QueryNotUploadUseCase.QueryRequest(type);
        useCaseHandler.execute(queryReq, new UseCase.UseCaseCallback<QueryNotUploadUseCase.QueryResult>() {
            @Override
            public void onSuccess(QueryNotUploadUseCase.QueryResult response) {
                if (!view.isActive()) {
                    return;
                }
                // Passes on the Counter from the result, which the fragment keeps for the next
                // upload.
                view.showWscFpInfo(response.wscFpInfo);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()) {
                    return;
                }
                view.showWscFpInfoQueryFailed(msg);
            }
        });
    }

    @Override
    public void cancelQueryWscFp() {
        useCaseHandler.cancel(QueryNotUploadUseCase.class);
    }

    @Override
    public void doUploadInvoice(String type,int blsc) {
        // blsc is passed unchanged; the fragment supplies its last reported count.
        UploadInvoiceUseCase.UploadRequest reuest = new UploadInvoiceUseCase.UploadRequest(type,blsc);
        useCaseHandler.execute(reuest, new UseCase.UseCaseCallback<UploadInvoiceUseCase.UploadResult>() {
            @Override
            public void onSuccess(UploadInvoiceUseCase.UploadResult result) {
                if (!view.isActive()) {
                    return;
                }
                // The result object is not read; success is reported with a fixed message.
                view.showUploadSuccess("发票上传成功");
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!view.isActive()) {
                    return;
                }
                view.showUploadFailed(msg);
            }
        });
    }

    @Override
    public void cancelUploadInvoice() {
        // Cancellation is by use-case class, the same way cancelQueryWscFp stops the query.
        useCaseHandler.cancel(UploadInvoiceUseCase.class);
    }
}
