/*
 * Polls the device's update status about once a second and reports each clean status to the
 * callback. Polling stops when the action reaches the requested target, when the action is zero or
 * less, when the device call fails, or when cancelled. Statuses that carry an error are not
 * reported; they use up the retry budget instead.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.OtaStatus;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class PollOtaStatusUseCase
        extends UseCase<PollOtaStatusUseCase.OtaStatusRequest, PollOtaStatusUseCase.OtaStatusResponse>{

    private Device deviceHost;
    private boolean running = false;

    @Override
    protected void doRun(OtaStatusRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();

        int retryCount = requestValues.retryCount;
        int actionTarget = requestValues.action;
        running = true;

        // Reports each status until the target action is reached or an error shows up.
        ErrorInfo lastError = ErrorInfo.FAILED;
        // With target 63, statuses of 40, 50 and then 63 give three onSuccess calls, and the loop
        // then ends. A status at or above the target is still reported before the loop stops.
        while (running && !isCanceled()) {
            Response<OtaStatus> response = deviceHost.queryOtaStatus();
            lastError = response.error;

            OtaStatus otaStatus = response.value;
            if (lastError.hasError()) break;

            if (response.value.error == 0) {
                // An action of zero or less ends polling without any callback.
                if (otaStatus.action <= 0) break;

                getUseCaseCallback().onSuccess(new OtaStatusResponse(otaStatus.action, otaStatus.progress, otaStatus.error));

                if (otaStatus.action < actionTarget) {
                    if (otaStatus.error != 0) break;

                } else break;

            } else {
                // Only statuses carrying an error count against the budget; for example, a budget
                // of 30 allows up to 30 such replies.
                retryCount--;
                if (isCanceled() || retryCount < 1) break;
            }

            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }

        // Only a failed device call on the last query reaches onError. Other exits end after
        // whatever onSuccess calls were already made.
        if (lastError.hasError()) {
            getUseCaseCallback().onError(lastError.code, lastError.text);
        }
    }


    public static class OtaStatusRequest implements UseCase.RequestValues {
        public final int action;
        public final int retryCount;

        public OtaStatusRequest(int action, int retryCount) {
            this.action = action;
            this.retryCount = retryCount;
        }
    }

    public static class OtaStatusResponse implements UseCase.ResponseValues {
        public final int action;
        public final int progress;
        public final int error;

        public OtaStatusResponse(int action, int progress, int error) {
            this.action = action;
            this.progress = progress;
            this.error = error;
        }
    }
}
