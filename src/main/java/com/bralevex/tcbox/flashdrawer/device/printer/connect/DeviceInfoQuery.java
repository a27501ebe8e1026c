/*
 * Queries a tax device's network status with one blocking request and reports the result through
 * the use-case callback. On error, code -1 whose text lacks "通信超时" (communication timeout) is
 * replaced by a fixed "system version not supported" message, and every other error keeps its own
 * text. The request type carries no data.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.DeviceStatusQuery;
import com.bralevex.tcbox.taxdevice.model.NetworkStatus;

/**
 * 获取打印机的状态.
 */
public class DeviceInfoQuery extends UseCase<DeviceInfoQuery.DeviceInfoRequest, DeviceInfoQuery.DeviceInfoResponse> {

    private TaxDevice host;

    /**
     *
     * @param deviceHost: 打印机主机接口
     */
    public DeviceInfoQuery(@NonNull TaxDevice deviceHost) {
        // A null host fails at construction with Guava's NullPointerException, carrying this
        // message.
        host = Preconditions.checkNotNull(deviceHost, "printerHost cannot be null!");
    }

    @Override
    protected void doRun(DeviceInfoRequest requestValues) {
        Response<NetworkStatus> response = host.request(new DeviceStatusQuery.DeviceStatusArgs());
        if (response.error.hasError()) {
            String message;
            // Examples: code -1 with text containing "通信超时" keeps that text; code -1 with any
            // other text gets the replacement message; code 2 keeps its text whatever it says.
            if (response.error.code == -1 && !response.error.text.contains("通信超时")) {
                message = "设备的当前版本系统不支持";
            } else {
                message = response.error.text;
            }
            getUseCaseCallback().onError(response.error.code, message);
        }
        else {
            getUseCaseCallback().onSuccess(new DeviceInfoResponse(response.value));
        }
    }


    public static class DeviceInfoRequest implements UseCase.RequestValues {

    }

    public static class DeviceInfoResponse implements UseCase.ResponseValues {

        /**
         * Status value taken from the successful response.
         */
        public NetworkStatus info;

        public DeviceInfoResponse(NetworkStatus info) {
            this.info = info;
        }
    }
}
