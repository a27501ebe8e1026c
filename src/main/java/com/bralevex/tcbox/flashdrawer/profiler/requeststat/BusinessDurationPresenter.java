/*
 * Presenter for the per-business duration statistics page. For a device id it runs the
 * request-stat use case through the inherited task. It then pushes the returned list and a success
 * state to the view, or an error state. The view, task and device id source are held by
 * BaseRecordPresenter.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.stats.DeviceRequestStatUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat;

public final class BusinessDurationPresenter extends BaseRecordPresenter<BusinessDurationStat> {
    public BusinessDurationPresenter(@NonNull UseCaseRegistry useCaseRegistry,
                                     @NonNull RequestRecordContract.RequestRecordView view,
                                     @NonNull LiveData<String> deviceIdData) {
        super(useCaseRegistry, view, deviceIdData);
    }

    /**
     * 根据设备id查询各业务的请求耗时统计,并刷新列表
     * @param deviceId 设备id
     */
    @Override
    public void queryRecordsByDevice(String deviceId) {
        // The callback may arrive after the view is gone. Each branch therefore first checks
        // isViewActive and drops the result when the view is inactive.
        task.execute(new DeviceRequestStatUseCase.RequestStatParams(deviceId), new UseCase.UseCaseCallback<DeviceRequestStatUseCase.RequestStatResult>() {
            @Override
            public void onSuccess(DeviceRequestStatUseCase.RequestStatResult response) {
                if (!isViewActive()) {
                    return;
                }

                // The list is replaced before success is shown, so the success state appears with
                // the new rows already in place.
                view.updateRecordList(response.requestTimeList);
                view.showQuerySuccess();
            }

            @Override
            public void onError(int code, String msg) {
                if (!isViewActive()) {
                    return;
                }

                // The use case's numeric code and message are wrapped unchanged into an ErrorInfo
                // for display.
                view.showQueryFailed(new ErrorInfo(code, msg));
            }
        });
    }
}
