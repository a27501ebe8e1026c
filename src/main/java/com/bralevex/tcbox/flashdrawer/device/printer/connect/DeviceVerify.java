/*
 * Verifies a device by opening a fresh tax-device connection to it and closing it again. Null or
 * non-configured device info is rejected at once, without building a connection. Otherwise the
 * result of connect decides between an empty success response and the connection's own error code
 * and text. Each run builds its own connection with new settings and a profiler keyed by the
 * device id.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.DelegatingTaxSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

/**
 * 校验设备是否存在，通信是否正常.
 */


public final class DeviceVerify extends UseCase<DeviceVerify.VerifyRequest, DeviceVerify.VerifyResponse> {

    @Override
    protected void doRun(VerifyRequest requestValues) {

        DeviceInfo info = requestValues.deviceInfo;
        if (info == null || info.isNonConfigured()) {
            // Invalid info is reported with this fixed code and no connection is attempted.
            getUseCaseCallback().onError(1145652594, "错误的设备信息");
            return;
        }


        // 创建选项
        DelegatingTaxSettings settings = new DelegatingTaxSettings();
        // 创建连接.
        TaxDevice api = new TaxDeviceHost(settings);

        // 初始化参数.
        api.setDeviceHost(info);
        api.setProfiler(BaseAppContext.getInstance().createTaxDeviceProfiler(info.id));
        // 尝试连接.
        Response<TaxDeviceIds> response = api.connect();
        // The error is taken from the connect response before disconnecting, so the outcome
        // reflects only the connect attempt.
        ErrorInfo error = response.error;
        // Disconnect happens on both outcomes, before either callback fires.
        api.disconnect();

        if (error.isOK()) {
            getUseCaseCallback().onSuccess(new VerifyResponse());
        }
        else {
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    /**
     * Request Value object.
     */
    public static final class VerifyRequest implements UseCase.RequestValues {

        /**
         * May be null; doRun checks for that before any use.
         */
        public final DeviceInfo deviceInfo;

        public VerifyRequest(DeviceInfo info) {
            deviceInfo = info;
        }
    }

    public static final class VerifyResponse implements UseCase.ResponseValues {

    }
}
