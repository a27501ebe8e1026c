/*
 * Asks a device for its system version and reports the result or the error. Each run creates a new
 * DeviceController pointed at the requested device. The controller is kept in a field so onCancel
 * can cancel its pending request.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class QueryVersionUseCase extends UseCase<QueryVersionUseCase.VersionRequest, QueryVersionUseCase.VersionResponse> {

    private Device device;

    @Override
    protected void doRun(VersionRequest request) {
        DeviceInfo deviceInfo = request.deviceInfo;

        // A fresh controller for each run, so the host of no other controller is changed.
        device = new DeviceController();
        device.setHost(deviceInfo);

        Response<VersionInfo2> resp = device.querySystemVersion();
        ErrorInfo error = resp.error;
        VersionInfo2 value = resp.value;

        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);
        } else {
            getUseCaseCallback().onSuccess(new VersionResponse(value));
        }
    }

    @Override
    protected void onCancel() {
        // Cancels the request of the controller created by the latest doRun.
        device.cancelRequest();
    }

    public static class VersionRequest implements RequestValues {
        public final DeviceInfo deviceInfo;

        public VersionRequest(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }

    public static class VersionResponse implements ResponseValues {
        /**
         * The version info from querySystemVersion; a response is built only when there is no
         * error.
         */
        public final VersionInfo2 otaVersion;

        public VersionResponse(VersionInfo2 otaVersion) {
            this.otaVersion = otaVersion;
        }
    }
}
