/*
 * Runs the error-summary query for one device and passes the outcome to the view. A success
 * delivers the summary list, then the code-to-text map, then hides the waiting dialog through
 * showQuerySuccess. An error is wrapped in ErrorInfo and sent to showQueryFailed.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.ErrorSummaryUseCase;

public final class ErrorStatPresenter extends BaseRecordPresenter<BusinessStatSummary> {

    public ErrorStatPresenter(@NonNull UseCaseRegistry task, @NonNull RequestRecordContract.RequestRecordView view,
                              @NonNull LiveData<String> deviceIdData) {
        super(task, view, deviceIdData);
    }

    @Override
    public void queryRecordsByDevice(String deviceId) {
        ErrorSummaryUseCase.ErrorSummaryQuery errorStatParams = new ErrorSummaryUseCase.ErrorSummaryQuery(deviceId);
        task.execute(errorStatParams, new UseCase.UseCaseCallback<ErrorSummaryUseCase.ErrorSummaryQueryResult>() {
            @Override
            public void onSuccess(ErrorSummaryUseCase.ErrorSummaryQueryResult response) {
                // Results that arrive after the page is no longer active are discarded rather than
                // pushed into it.
                if (!isViewActive())
                    return;

                // Despite the field's name, this list fills the page with BusinessStatSummary
                // rows.
                view.updateRecordList(response.requestTimeList);
                view.updateErrorMap(response.errorMap);
                view.showQuerySuccess();
            }

            @Override
            public void onError(int code, String error) {
                // An error for an inactive view is dropped the same way as a success.
                if (!isViewActive())
                    return;

                view.showQueryFailed(new ErrorInfo(code, error));
            }
        });
    }
}
