/*
 * Tells the current device host to download the update package. The callback receives either the
 * device's error code and text, or an empty response that only signals success. The host is looked
 * up again on every run.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class DownloadPackageUseCase
        extends UseCase<DownloadPackageUseCase.DownloadPackageRequest, DownloadPackageUseCase.DownloadPackageResponse> {

    private Device deviceHost;

    @Override
    protected void doRun(DownloadPackageRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();
        ErrorInfo error = deviceHost.doDownloadPackage().error;

        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);

        } else {
            getUseCaseCallback().onSuccess(new DownloadPackageResponse());
        }
    }


    public static class DownloadPackageRequest implements UseCase.RequestValues {

    }

    public static class DownloadPackageResponse implements UseCase.ResponseValues {

    }
}
