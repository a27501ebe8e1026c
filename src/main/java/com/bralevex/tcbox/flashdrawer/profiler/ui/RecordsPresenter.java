/*
 * Clears the records of the currently selected device. The device is read from the LiveData that
 * DeviceListPresenter writes; this class reads the current value at each call and never observes
 * it. start shows the device on the view. clearRecords sends the device in a RecordClearRequest
 * through the use case registry, and the callback reports the outcome only while the view is
 * active.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.RecordClearUseCase;

/**
 * 清除已选设备的记录
 *
 */

public final class RecordsPresenter implements RecordsContract.Presenter {

    private final UseCaseRegistry useCaseHub;
    private final RecordsContract.View2 view;

    private final LiveData<String> selectedDeviceData;

    public RecordsPresenter(@NonNull UseCaseRegistry useCaseHub,
                     @NonNull RecordsContract.View2 view,
                     @NonNull LiveData<String> selectedDeviceData) {
        this.useCaseHub = Preconditions.checkNotNull(useCaseHub);

        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);

        this.selectedDeviceData = Preconditions.checkNotNull(selectedDeviceData);
    }

    @Override
    public void clearRecords() {
        // The device is read when the call is made. If nothing has been posted yet, getValue
        // returns null and the request carries null.
        useCaseHub.execute(new RecordClearUseCase.RecordClearRequest(selectedDeviceData.getValue()),
            new UseCase.UseCaseCallback<RecordClearUseCase.RecordClearResponse>() {
                @Override
                public void onSuccess(RecordClearUseCase.RecordClearResponse response) {
                    if (!view.isActive()) return;

                    view.showClearSuccess();
                }

                @Override
                public void onError(int errCode, String error) {
                    if (!view.isActive()) return;

                    view.showClearFailed(new ErrorInfo(errCode, error));
                }
            });
    }

    @Override
    public void cancelAction() {
        useCaseHub.cancel(null);
    }

    @Override
    public void start() {
        // Read once for each start, that is on each StatListPage resume. A later change reaches
        // the view only on the next resume.
        view.setSelectedDevice(selectedDeviceData.getValue());
    }
}
