/*
 * Sends a single Tccsqk request to the tax device. An error-free response is reported as success
 * with an empty result; otherwise the error code and text are forwarded.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.TccsqkRequest;

/**
 * 用例：设备检测
 */
public class DeviceCheckUseCase extends UseCase<DeviceCheckUseCase.DeviceCheckRequest,
        DeviceCheckUseCase.DeviceCheckResult> {

    private TaxDevice taxHost;

    public DeviceCheckUseCase(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(DeviceCheckRequest requestValues) {
        Response<?> response = taxHost.request(new TccsqkRequest.TccsqkParams());
        // The result carries no data: success only means the device answered without an error.
        if (response.error.hasError()) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        } else {
            getUseCaseCallback().onSuccess(new DeviceCheckResult());
        }
    }

    /**
     * The check takes no input and returns nothing beyond success or failure, so both value types
     * are empty.
     */
    public static final class DeviceCheckRequest implements UseCase.RequestValues {

    }

    public static final class DeviceCheckResult implements UseCase.ResponseValues {

    }

}
