/*
 * Reads the system version from the current device host and retries once a second while the call
 * fails, up to the request's attempt count. The first reply that succeeds is reported with the
 * caller's tag echoed back, so the caller can tell which path asked. When all attempts fail or the
 * run is cancelled, it returns without calling back.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class QuerySystemVersionUseCase
        extends UseCase<QuerySystemVersionUseCase.SystemVersionRequest, QuerySystemVersionUseCase.SystemVersionResponse> {

    private Device deviceHost;

    @Override
    protected void doRun(SystemVersionRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();

        int retryCount = requestValues.retryCount;
        // With a budget of 30, up to 30 reads are made with 29 one-second waits.
        while (true) {
            Response<VersionInfo2> response = deviceHost.querySystemVersion();
            if (response.error.isOK()) {
                ErrorInfo error = response.error;
                VersionInfo2 otaVersion = response.value;

                if (error.hasError()) {
                    getUseCaseCallback().onError(error.code, error.text);

                } else {
                    getUseCaseCallback().onSuccess(new SystemVersionResponse(requestValues.tag, otaVersion));
                }

                return;

            } else {
                retryCount--;
                // Running out of attempts or being cancelled ends the run with no callback.
                if (isCanceled() || retryCount < 1) return;
            }

            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    @Override
    protected void onCancel() {
        // The host was set by doRun, so this cancels the request the current run is waiting on.
        deviceHost.cancelRequest();
    }

    public static class SystemVersionResponse implements UseCase.ResponseValues {

        /**
         * Copied from the request unchanged. The presenter branches on it: 17 starts status
         * polling, and any other value leads to a download.
         */
        public final int tag;
        public final VersionInfo2 otaVersion;

        public SystemVersionResponse(int tag, VersionInfo2 otaVersion) {
            this.tag = tag;
            this.otaVersion = otaVersion;
        }
    }

    public static class SystemVersionRequest implements UseCase.RequestValues {

        public final int tag;
        /**
         * Counts attempts, including the first, that the device call may fail before the run gives
         * up.
         */
        public final int retryCount;

        public SystemVersionRequest(int tag, int retryCount) {
            this.tag = tag;
            this.retryCount = retryCount;
        }
    }
}
