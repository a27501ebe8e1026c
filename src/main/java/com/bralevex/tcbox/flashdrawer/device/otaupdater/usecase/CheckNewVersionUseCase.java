/*
 * Asks the current device host to check for a new version and reports the outcome to the
 * registered callback. An error from the device goes to onError with its code and text; otherwise
 * the installed version, the new version and its description are copied into the response. The
 * host is looked up again on every run.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class CheckNewVersionUseCase
        extends UseCase<CheckNewVersionUseCase.CheckNewVersionRequest, CheckNewVersionUseCase.CheckNewVersionResponse> {

    private Device deviceHost;

    @Override
    protected void doRun(CheckNewVersionRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();
        Response<VersionInfo2> response = deviceHost.checkNewVersion();

        ErrorInfo error = response.error;
        VersionInfo2 version = response.value;

        if (error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);

        } else {
            // The presenter ignores these fields and only uses success as the signal to poll the
            // status.
            getUseCaseCallback().onSuccess(new CheckNewVersionResponse(version.version, version.newVersion, version.newDescription));
        }
    }


    public static class CheckNewVersionRequest implements UseCase.RequestValues {

    }

    public static class CheckNewVersionResponse implements UseCase.ResponseValues {

        public final String version;
        public final String newVersion;
        public final String newDescription;

        public CheckNewVersionResponse(String version, String newVersion, String newDescription) {
            this.version = version;
            this.newVersion = newVersion;
            this.newDescription = newDescription;
        }
    }
}
