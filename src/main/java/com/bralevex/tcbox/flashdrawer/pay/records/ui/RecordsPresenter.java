/*
 * Runs the DownloadBill use case through a UseCaseHandler and passes either the orders or the
 * error message to the records view. The constructor registers itself with the view, so creating
 * the presenter is enough to link the two.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.pay.usecase.DownloadBill;

public class RecordsPresenter implements RecordsContract.Presenter {

    private UseCaseHandler handler;
    private DownloadBill useCase;
    private RecordsContract.RecordsView view;

    public RecordsPresenter(@NonNull UseCaseHandler useCaseHandler, RecordsContract.RecordsView recordsView) {
        useCase = new DownloadBill();
        // checkNotNull throws NullPointerException on a null handler. A presenter built with a
        // null handler therefore fails at construction instead of on its first query.
        handler = Preconditions.checkNotNull(useCaseHandler);
        recordsView.setPresenter(this);
        view = recordsView;
    }

    @Override
    public void start() {

    }

    public void doQueryAll() {
        // The request is sent with no fields set here. The refund-order screen, by contrast,
        // builds a request filtered by date.
        handler.execute(useCase, new DownloadBill.DownloadBillRequest(), new UseCase.UseCaseCallback<DownloadBill.DownloadBillResponse>() {
            @Override
            public void onSuccess(DownloadBill.DownloadBillResponse response) {
                view.onSuccess(response.returnValue.value.orders);
            }

            @Override
            public void onError(int code, String message) {
                view.onFail(message);
            }
        });
    }
}
