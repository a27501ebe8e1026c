/*
 * Defines the view and presenter pair for device network setup: the presenter starts or cancels
 * setup, and the view shows status with progress, failure and the device.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface SetupDeviceContract {

    interface View2 extends BaseView<Presenter> {

        void showSetupStatus(int state, int progress);

        void showSetupDeviceFailed(int errorCode, String error);

        void showDevice(DeviceInfo device);
    }

    interface Presenter extends BasePresenter {
        void setupDevice();

        void cancelSetupDevice();
    }
}
