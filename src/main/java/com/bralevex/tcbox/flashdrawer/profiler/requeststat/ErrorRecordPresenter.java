/*
 * Runs the error-record query for one device through the use-case registry and feeds the outcome
 * to the view. On success the view gets the entry list, then the code-to-text map, then the
 * success state. On failure it gets an ErrorInfo built from the callback's code and message.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestTimeEntry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.ErrorRecordUseCase;

public final class ErrorRecordPresenter extends BaseRecordPresenter<RequestTimeEntry> {

    public ErrorRecordPresenter(@NonNull UseCaseRegistry task, @NonNull RequestRecordContract.RequestRecordView view,
                                @NonNull LiveData<String> deviceIdData) {
        super(task, view, deviceIdData);
    }

    @Override
    public void queryRecordsByDevice(String deviceId) {
        ErrorRecordUseCase.ErrorRecordQuery requestParams = new ErrorRecordUseCase.ErrorRecordQuery(deviceId);
        task.execute(requestParams, new UseCase.UseCaseCallback<ErrorRecordUseCase.ErrorRecordQueryResult>() {

            @Override
            public void onSuccess(ErrorRecordUseCase.ErrorRecordQueryResult response) {
                // The callback can arrive after the page is no longer active; the result is then
                // dropped so the view is not touched.
                if (!isViewActive())
                    return;

                view.updateRecordList(response.requestTimeList);
                view.updateErrorMap(response.errorMap);
                // Called last so the waiting dialog is hidden only after both the list and the map
                // are in place.
                view.showQuerySuccess();
            }

            @Override
            public void onError(int code, String error) {
                // Same guard as in onSuccess: a failure that arrives for an inactive view is
                // ignored.
                if (!isViewActive())
                    return;

                view.showQueryFailed(new ErrorInfo(code, error));
            }
        });
    }


}
