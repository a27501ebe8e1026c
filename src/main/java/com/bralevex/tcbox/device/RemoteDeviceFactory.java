/*
 * Picks the DeviceCall for a device: remote devices get an HTTPS RemoteDevice and all others a
 * TcpRequest.
 */
package com.bralevex.tcbox.device;

import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.device.model.DeviceCallFactory;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.net.TcpRequest;

/**
 * 设备请求远程调用工厂类
 *
 */
public final class RemoteDeviceFactory implements DeviceCallFactory {

    @Override
    public DeviceCall create(DeviceInfo deviceInfo, int channel) {
        // 远程设备
        if (deviceInfo.isRemoteDevice()) {
            return new RemoteDevice(deviceInfo, channel);
        }

        // Only the host and channel reach the TCP call; the rest of DeviceInfo is not passed on.
        return new TcpRequest(deviceInfo.host, channel);
    }

}
