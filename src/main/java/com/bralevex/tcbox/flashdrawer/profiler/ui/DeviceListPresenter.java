/*
 * Loads the names of devices with records through the use case registry and passes them to the
 * view. It also publishes the picked device into a MutableLiveData that ProfilerActivity shares
 * with the other profiler presenters. start shows the waiting state and fires the query, and both
 * callbacks touch the view only while it reports itself active. The constructor attaches this
 * presenter to the view, so constructing it is all the wiring the page needs.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.measure.domain.stats.DeviceQueryUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询有记录的设备，并记下选中的设备
 *
 */

public final class DeviceListPresenter implements DeviceListContract.Presenter{

    private final UseCaseRegistry useCaseHub;
    private final DeviceListContract.View2 view;

    /**
     * Holds the last successful result. The view receives this same list and keeps a copy of it.
     */
    private final List<String> deviceNames = new ArrayList<>();

    private final MutableLiveData<String> selectedDeviceData;

    public DeviceListPresenter(@NonNull UseCaseRegistry useCaseHub,
                        @NonNull DeviceListContract.View2 view,
                        @NonNull MutableLiveData<String> selectedDeviceData) {
        this.useCaseHub = Preconditions.checkNotNull(useCaseHub);

        this.view = Preconditions.checkNotNull(view);
        // Registering here means the page has its presenter as soon as this object exists, before
        // the page can resume and call start.
        this.view.setPresenter(this);

        this.selectedDeviceData = Preconditions.checkNotNull(selectedDeviceData);
    }

    /**
     * 查询设备列表，更新到设备列表中
     */
    @Override
    public void queryDeviceList() {
        useCaseHub.execute(new DeviceQueryUseCase.DeviceQueryRequest(),
            new UseCase.UseCaseCallback<DeviceQueryUseCase.DeviceQueryResponse>() {
                @Override
                public void onSuccess(DeviceQueryUseCase.DeviceQueryResponse response) {
                    // Results that arrive after the view has stopped being active are dropped, so
                    // nothing is drawn on an inactive page.
                    if (!isViewActive()) return;

                    deviceNames.clear();
                    deviceNames.addAll(response.deviceList);

                    // The list is delivered before showQuerySuccess, so an empty result can open
                    // its dialog before the waiting dialog is hidden.
                    view.updateDeviceList(deviceNames);
                    view.showQuerySuccess();
                }

                @Override
                public void onError(int errCode, String error) {
                    if (!isViewActive()) return;

                    view.showQueryFailed(new ErrorInfo(errCode, error));
                }
            });
    }

    /**
     * 选中某个设备，转存到已选设备数据中
     */
    @Override
    public void selectedDevice(final String deviceId) {
        // postValue can be called from any thread. The value is applied later on the main thread,
        // so a reader calling getValue right after this may still see the previous device.
        selectedDeviceData.postValue(deviceId);
    }

    private boolean isViewActive() {
        return view.isActive();
    }

    @Override
    public void cancelAction() {
        useCaseHub.cancel(null);
    }

    @Override
    public void start() {
        view.showQuerying();

        queryDeviceList();
    }
}
