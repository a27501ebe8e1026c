/*
 * Reads the system version and the update status together and retries until the device call
 * succeeds and the status carries no error, or until the attempts run out. Each attempt also
 * pushes the device forward: when a new version exists and no download has completed cleanly, it
 * requests the download; when no new version exists, it requests a version check. In both cases it
 * re-reads the status afterwards. The last version read and the last status are then reported
 * together.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.OtaStatus;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

public final class QueryOtaVersionUseCase
        extends UseCase<QueryOtaVersionUseCase.QueryOtaVersionRequest, QueryOtaVersionUseCase.QueryOtaVersionResponse> {

    private Device deviceHost;
    /**
     * Replaced by each successful version read. Since onSuccess needs a successful version read in
     * the same attempt, the value it receives always comes from a reply.
     */
    private VersionInfo2 otaVersion = new VersionInfo2("", "", "");

    @Override
    protected void doRun(QueryOtaVersionRequest requestValues) {
        deviceHost = BaseAppContext.getInstance().getDeviceHost();
        // Remote hosts wait 5000 ms between attempts and local ones 1000 ms. For example, a budget
        // of 7 on a local host means up to 7 attempts with 6 one-second waits.
        final int retryTimeInMills = deviceHost.getHost().isRemoteDevice() ? 5000 : 1000;
        int retryCount = requestValues.retryCount;

        Response<OtaStatus> result;
        while (true) {
            result = pollSystemVersionAndStatus();
            if (result.error.isOK() && result.value.error == 0) {
                break;
            }
            retryCount--;
            if (isCanceled() || retryCount < 1) {
                break;
            }

            try{ Thread.sleep(retryTimeInMills); } catch (InterruptedException e) {e.printStackTrace();}
        }

        // Success only requires the device call to work, so a status that still carries an error
        // is reported through onSuccess once the attempts run out.
        if (result.error.isOK()) {
            getUseCaseCallback().onSuccess(new QueryOtaVersionResponse(otaVersion, result.value));

        } else {
            getUseCaseCallback().onError(result.error.code, result.error.text);
        }
    }

    // Reads the version and OTA status, starting a download or a version check when needed.
    private Response<OtaStatus> pollSystemVersionAndStatus() {
        Response<VersionInfo2> versionResult = deviceHost.querySystemVersion();
        // A cancel turns the attempt into a failure, and doRun then stops and reports onError.
        if (isCanceled()) return new Response<OtaStatus>(ErrorInfo.FAILED);
        if (versionResult.error.hasError() || versionResult.value == null) return new Response<OtaStatus>(ErrorInfo.FAILED);

        otaVersion = versionResult.value;

        Response<OtaStatus> statusResult = deviceHost.queryOtaStatus();
        if (isCanceled()) return new Response<OtaStatus>(ErrorInfo.FAILED);
        if (statusResult.error.hasError()) return statusResult;

        OtaStatus otaStatus = statusResult.value;
        if (otaVersion.hasNewVersion()) {
            // A download is requested when the action is below 32, or when it lies between 32 and
            // 63 inclusive and carries an error; for example, action 40 with an error triggers
            // one.
            if (otaStatus.action < 32
                    || (otaStatus.error != 0 && otaStatus.action >= 32 && otaStatus.action <= 63)) {
                // The download result is not read; only the status read afterwards is returned.
                deviceHost.doDownloadPackage();
                // If cancelled here, the status read before the download is returned.
                if (!isCanceled()) statusResult = deviceHost.queryOtaStatus();
            }

        } else {
            deviceHost.checkNewVersion();
            if (!isCanceled()) statusResult = deviceHost.queryOtaStatus();
        }

        return statusResult;
    }

    @Override
    protected void onCancel() {
        // The host was set by doRun, so this reaches the device used by the current run.
        deviceHost.cancelRequest();
    }

    public static final class QueryOtaVersionRequest implements UseCase.RequestValues {

        public final int retryCount;

        public QueryOtaVersionRequest() {
            // With the default constructor, a single attempt is made and there is no wait.
            this.retryCount = 1;
        }

        public QueryOtaVersionRequest(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    public static final class QueryOtaVersionResponse implements UseCase.ResponseValues {

        public final VersionInfo2 otaVersion;
        public final OtaStatus lastStatus;

        public QueryOtaVersionResponse(VersionInfo2 otaVersion, OtaStatus lastStatus) {
            this.otaVersion = otaVersion;
            this.lastStatus = lastStatus;
        }
    }
}
