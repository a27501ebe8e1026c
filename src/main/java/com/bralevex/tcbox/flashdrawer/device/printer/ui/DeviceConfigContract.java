/*
 * Declares both sides of the device configuration page. The presenter has one method per device
 * action the page can start: connect, bind, unbind, forget, clear parameters, reload tax data,
 * query state and update info. The view has methods named as success or failure results of those
 * actions, plus calls that show device data.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * <p>
 * Device config page contract.
 */
public interface DeviceConfigContract {
    /**
     * View side, tied to its presenter through BaseView's type parameter. Some failures carry a
     * message string and others an ErrorInfo, depending on the method.
     */
    interface View2 extends BaseView<Presenter> {
        /**
         * 1.更新硬件信息：Sksbbh；
         */
        void showSksbbh(String sksbbh);

        void querySystemVersionFailed();

        void updateSystemVersion(String systemVersion);

        void showQuerySksbbhFailed(String message);

        /**
         * Gets the device and its connection state in one call, so the page can draw both
         * together.
         */
        void showDevice(DeviceInfo deviceInfo, boolean isConnected);

        void showUnbindDeviceSuccess();

        void showUnbindDeviceFailed(ErrorInfo errorInfo);

        void showBindDeviceSuccess();

        void showBindDeviceFailed(ErrorInfo errorInfo);

        void showForgetDeviceFailed();

        void showForgetDeviceSuccess();

        /**
         * Takes a flag rather than a result, so the page can turn the device management controls
         * on or off.
         */
        void setEnableManageDevice(boolean enable);

        void showConnectDeviceSuccess();

        void showConnectDeviceFailed(String message);

        void showClearParamsSuccess();

        void showClearParamsFailed(ErrorInfo errorInfo);
    }

    interface Presenter extends BasePresenter {
        /**
         * 1.连接设备；
         */
        void connectDevice();

        /**
         * 1.解绑设备；
         */
        void unbindDevice();

        /**
         * 1.重新加载税务数据；
         */
        void reloadTaxData();

        /**
         * 1.清除设备参数；
         */
        void clearDeviceParams();

        /**
         * 1.忘记设备；
         */
        void forgetDevice();

        /**
         * 1.绑定设备；
         */
        void bindDevice();

        /**
         * 1.查询税控设备状态；
         */
        void queryTaxDeviceState();

        /**
         * 1.更新设备信息；
         */
        void updateDeviceInfo();

    }
}
