/*
 * Connects the app to a tax device described by a DeviceInfo and, on success, makes the new
 * connection the app-wide one. The injected TaxDevice is used only to decide whether the requested
 * device is already connected; each real connection is made on a fresh TaxDeviceHost. The steps
 * run in order: validate the device, check that a LAN host is reachable, possibly return early
 * with the existing link, then disconnect and connect. On success it stores the settings, swaps
 * the host and refreshes the goods.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.network.TcpConnection;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.goods.service.CachingGoodsService;
import com.bralevex.tcbox.taxdevice.api.DelegatingTaxSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

public final class ConnectDeviceUseCase extends UseCase<ConnectDeviceUseCase.ConnectRequest, ConnectDeviceUseCase.ConnectResponse> {

    /**
     * The currently active device. It is compared against the request but never reconnected here.
     */
    private final TaxDevice taxDevice;

    public ConnectDeviceUseCase(TaxDevice taxDevice) {
        this.taxDevice = taxDevice;
    }

    @Override
    protected void doRun(ConnectRequest request) {

        DelegatingTaxSettings taxSettings = new DelegatingTaxSettings();
        // This local variable shadows the field: from here on, taxDevice is the new host and
        // this.taxDevice is the current one.
        TaxDevice taxDevice = new TaxDeviceHost(taxSettings);

        DeviceInfo deviceInfo = request.device;

        // A null or unconfigured device is rejected before any network work.
        if (deviceInfo == null || deviceInfo.isNonConfigured()) {
            getUseCaseCallback().onError(1145652594, "错误的设备信息");
            return;
        }
        taxDevice.setProfiler(BaseAppContext.getInstance().createTaxDeviceProfiler(deviceInfo.id));

        if (deviceInfo.isLanDevice()) {
            int timeout = AppEnvironment.getSocketConnectTimeout();
            ErrorInfo error = TcpConnection.isReachableIp(deviceInfo.host, timeout);
            if (error.hasError()) {
                // Lengthens the shared connect timeout after a failure, so the next attempt waits
                // longer.
                AppEnvironment.incSocketConnectTimeout();
                getUseCaseCallback().onError(error.code, error.text);
                return;
            }
        }

        if (!request.forceConnect) {
            // Both equals and isSameDevice must match the current device's info.
            if (deviceInfo.equals(this.taxDevice.getDeviceInfo()) && deviceInfo.isSameDevice(this.taxDevice.getDeviceInfo())) {

                TaxDiskInfo taxDiskInfo = this.taxDevice.getTaxDiskInfo();

                // The existing link is reused only if it is up or coming up and its disk info is
                // valid for the configured invoice type. In that case the response carries an
                // empty TaxDeviceIds.
                if ((this.taxDevice.isConnected() || this.taxDevice.isConnecting())
                        && taxDiskInfo.isValidFpLxInfo(TaxDeviceSettings.getInstance().getFpLxDm())) {
                    getUseCaseCallback().onSuccess(new ConnectResponse(deviceInfo, new TaxDeviceIds()));
                    return;
                }
            }
        }

        TaxDiskParams defParams = TaxDeviceSettings.getInstance().getTaxDeviceParams();

        // The new host gets the device address and the default disk params before connect is
        // called on it.
        taxDevice.setDeviceHost(deviceInfo);
        taxDevice.setTaxDiskParams(defParams);
        taxDevice.disconnect();
        Response<TaxDeviceIds> resp = taxDevice.connect();

        ErrorInfo error = resp.error;

        // Settings and host are swapped in only after a successful connect. On failure, the
        // previous host stays in place.
        if (error.isOK()) {
            TaxDeviceSettings.getInstance().setDeviceInfo(deviceInfo);
            taxSettings.setHostSettings(TaxDeviceSettings.getInstance());
            taxSettings.setTaxDeviceParams(defParams);

            BaseAppContext.getInstance().setTaxHost(taxDevice);
            DeviceController.getInstance().setHost(deviceInfo);
            deviceInfo.isConnected = taxDevice.isConnected();

            // Goods are refreshed only after the new host has been installed.
            CachingGoodsService.getInstance(null).refreshGoods(); // 刷新商品
            getUseCaseCallback().onSuccess(new ConnectResponse(deviceInfo, resp.value));
        } else {
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    public static final class ConnectRequest implements RequestValues {
        public final DeviceInfo device;
        public final boolean forceConnect;

        public ConnectRequest(DeviceInfo device, String username, String password) {
            this.device = device;
            this.forceConnect = false;
        }

        public ConnectRequest(DeviceInfo device) {
            this(device, false);
        }

        public ConnectRequest(DeviceInfo device, boolean forceConnect) {
            this.device = device;
            this.forceConnect = forceConnect;
        }
    }

    public static final class ConnectResponse implements ResponseValues {
        public final DeviceInfo device;
        /**
         * The device ids returned by connect, or an empty TaxDeviceIds when the existing
         * connection was reused.
         */
        public final TaxDeviceIds sksbbh;

        public ConnectResponse(DeviceInfo device, TaxDeviceIds sksbbh) {
            this.device = device;
            this.sksbbh = sksbbh;
        }
    }
}
