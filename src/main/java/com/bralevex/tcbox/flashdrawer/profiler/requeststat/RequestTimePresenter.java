/*
 * Presenter for the per-request duration records page. It queries the request-time use case for
 * one device. If the view is still active, it replaces the list with the returned records and
 * shows success, or shows the error code and message. It follows the same flow as the business
 * statistics presenter and differs only in the use case and the record type.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.RequestTimeUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestRecord;

public final class RequestTimePresenter extends BaseRecordPresenter<RequestRecord> {
    public RequestTimePresenter(@NonNull UseCaseRegistry useCaseRegistry,
                                @NonNull RequestRecordContract.RequestRecordView view,
                                @NonNull LiveData<String> deviceIdData) {
        super(useCaseRegistry, view, deviceIdData);
    }

    /**
     * 根据设备id查询请求耗时记录,并刷新列表
     * @param deviceId 设备id
     */
    @Override
    public void queryRecordsByDevice(String deviceId) {
        // A RequestTimeQuery carries only the device id; no paging or time range is passed.
        task.execute(new RequestTimeUseCase.RequestTimeQuery(deviceId), new UseCase.UseCaseCallback<RequestTimeUseCase.RequestTimeQueryResult>() {
            @Override
            public void onSuccess(RequestTimeUseCase.RequestTimeQueryResult response) {
                // Skipping when the view is inactive avoids updating a view that was detached
                // during the asynchronous query.
                if (!isViewActive()) {
                    return;
                }

                view.updateRecordList(response.requestTimeList);
                view.showQuerySuccess();
            }

            @Override
            public void onError(int code, String msg) {
                if (!isViewActive()) {
                    return;
                }

                // Code and message pass through unchanged into ErrorInfo.
                view.showQueryFailed(new ErrorInfo(code, msg));
            }
        });
    }
}
