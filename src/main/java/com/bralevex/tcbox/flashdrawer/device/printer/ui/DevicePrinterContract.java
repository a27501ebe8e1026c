/*
 * Defines the contract between the printer device screen and its presenter: the view forwards user
 * actions and lifecycle calls to Presenter, and Presenter drives the view through the device list,
 * search progress, selected-device and connection-result callbacks.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public interface DevicePrinterContract {

    interface Presenter extends BasePresenter {
        void doSearchDevice();

        void setSelectedDevice(DeviceInfo deviceInfo);

        void scanLanDevice();

        void stop();
    }

    interface View2 extends BaseView<Presenter> {

        /**
         * State codes passed to updateUserDeviceState; 0 means no device is configured, and the
         * rest track searching, connecting, offline and online.
         */
        int DEVICE_STATE_NONCONF = 0;
        int DEVICE_STATE_SEARCHING = 1;
        int DEVICE_STATE_CONNECTING = 2;
        int DEVICE_STATE_OFFLINE = 3;
        int DEVICE_STATE_ONLINE = 4;

        void showDeviceList(List<DeviceInfo> hidDevices);

        void hideSearchDevice();

        void showUseDevice(DeviceInfo selectedDevice);

        void updateUserDeviceState(int state);

        void showSearchDevice();

        void showConnectDeviceSuccess();

        void showConnectDeviceFailed(String message);
    }
}
