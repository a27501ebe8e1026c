/*
 * Tells the current device host to start the update. The callback receives either the device's
 * error code and text, or an empty response that only signals success. The host is looked up again
 * on every run.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class OtaUpdateUseCase
        extends UseCase<OtaUpdateUseCase.OtaUpdateRequest, OtaUpdateUseCase.OtaUpdateResponse>{

    private Device deviceHost;

    @Override
    protected void doRun(OtaUpdateRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();
        ErrorInfo error = deviceHost.doOtaUpdate().error;

        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);

        } else {
            getUseCaseCallback().onSuccess(new OtaUpdateResponse());
        }
    }


    public static class OtaUpdateRequest implements UseCase.RequestValues {

    }

    public static class OtaUpdateResponse implements UseCase.ResponseValues {

    }
}
