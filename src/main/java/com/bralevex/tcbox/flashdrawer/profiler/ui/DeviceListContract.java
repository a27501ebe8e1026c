/*
 * Pairs the device list screen with its presenter. The presenter runs a query and reports
 * progress, failure, success and the resulting device names to the view. It also records the
 * device the user picks.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

/**
 * 设备列表协议
 *
 */

public interface DeviceListContract {
    interface View2 extends BaseView<Presenter> {
        /* ---------- 请求处理 ---------- */
        void showQuerying();

        void showQueryFailed(ErrorInfo errInfo);

        void showQuerySuccess();

        void updateDeviceList(List<String> deviceNames);
    }

    interface Presenter extends BasePresenter{
        /* ---------- 请求处理 ---------- */
        void queryDeviceList();

        void cancelAction();

        void selectedDevice(String deviceId);
    }
}
