/*
 * Picks the DevicePort for a device from its model and location: a null or empty model gives
 * DevicePort.EMPTY, a model starting with "CT" gives an HTTP port when the device is remote and a
 * socket port otherwise, and any other model gives an unsupported port.
 */
package com.bralevex.tcbox.taxdevice.port;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.taxdevice.api.DevicePort;

public final class PortFactory {
    private static final String TAG = "a";

    public static DevicePort createPort(DeviceInfo deviceInfo) {
        String model = deviceInfo.model;
        if (model == null || model.isEmpty()) {
            Logger.e(TAG, "设备型号为空，不能创建设备的通信服务");
            return DevicePort.EMPTY;
        }

        // The prefix test is case-sensitive, so "ct100" goes to the unsupported branch.
        if (model.startsWith("CT")) {
            if (deviceInfo.isRemoteDevice()) {
                return new HttpTaxDevicePort(deviceInfo);
            } else {
                return new SocketTaxDevicePort(deviceInfo);
            }
        } else {
            Logger.e(TAG, String.format("不支持型号为 %s 的设备创建通信服务", model));
            return new UnsupportedTaxDevicePort(deviceInfo);
        }
    }
}
