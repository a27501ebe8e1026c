/*
 * Serves devices whose model has no supported transport: it stores deviceInfo.copy(), reports
 * itself never connected or connecting, answers connect() with error -1 naming the model, throws
 * IOException from both request methods, and ignores disconnect, cancel and listener calls.
 */
package com.bralevex.tcbox.taxdevice.port;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DevicePort;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

import java.io.IOException;

public final class UnsupportedTaxDevicePort implements DevicePort {
    private DeviceInfo deviceHost = new DeviceInfo();

    public UnsupportedTaxDevicePort(DeviceInfo deviceInfo) {
        this.deviceHost = deviceInfo.copy();
    }

    @Override
    public DeviceInfo getDeviceHost() {
        return this.deviceHost.copy();
    }

    @Override
    public void disconnect() {
        // stub
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public Response<TaxDeviceIds> connect() {
        return new Response<>(new ErrorInfo(-1,
                String.format("不支持型号为 %s 的设备创建通信服务", deviceHost.model)));
    }

    @Override
    public Response<String> request(String req, int timeoutSec) throws IOException {
        // This port throws the declared IOException instead of returning an error Response, so
        // callers must catch it.
        throw new IOException("Stub");
    }

    @Override
    public Response<Integer> requestFile(@NonNull String reqFile, @NonNull String saveFile) throws IOException {
        throw new IOException("Stub");
    }

    @Override
    public int cancelRequest() {
        return 0;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        // stub
    }
}
