/*
 * Drives the device firmware-update screen. It runs use cases through the shared registry, turns
 * their results into view calls, and chains them so that one result starts the next step. The
 * start check reads the version and status. It then either polls the install toward action 63 or
 * polls the update status toward 31. A finished status leads to a version re-read and a package
 * download, and a finished download leads back to polling. latestVersion and updateStarted carry
 * state between these chains. A separate search loop looks for the saved device and, once it is
 * found, stores it and stops searching.
 */
package com.bralevex.tcbox.flashdrawer.device.otaupdater;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.OtaStatus;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.OtaUpdateContract.OtaUpdatePresenterContract;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.OtaUpdateContract.OtaUpdateViewContract;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.CheckNewVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.DownloadPackageUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.OtaUpdateUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.PollOtaStatusUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.QueryOtaVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.QuerySystemVersionUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceSearch;
import com.bralevex.tcbox.goods.service.CachingGoodsService;

import java.util.List;

public final class OtaUpdatePresenter implements OtaUpdatePresenterContract {

    /**
     * Every use case in this class runs through this registry, and cancel() on it stops all
     * running instances of a use case class.
     */
    private final UseCaseRegistry useCaseHub;
    private final OtaUpdateViewContract view;
    private final DeviceInfo deviceInfo;

    /**
     * Newest version reported by the last successful queryVersion; it may be empty. A non-empty
     * value makes queryVersion and handleUpdateStatus download the package instead of checking for
     * a new version.
     */
    private String latestVersion = "";
    /**
     * Set once doUpdate succeeds and cleared when the device is found again; while set, start()
     * shows status 80 instead of querying the device.
     */
    private boolean updateStarted = false;

    public OtaUpdatePresenter(@NonNull UseCaseRegistry useCaseHub,
                              @NonNull OtaUpdateViewContract view,
                              @NonNull DeviceInfo deviceInfo) {

        this.useCaseHub = Preconditions.checkNotNull(useCaseHub, "useCaseHub cannot be null");
        this.view = Preconditions.checkNotNull(view, "view cannot be null");
        this.deviceInfo = Preconditions.checkNotNull(deviceInfo, "deviceInfo cannot be null");

        // Registers this presenter with the view before any use case runs.
        view.setPresenter(this);
    }

    private void refreshVersion() {
        // Tag 0 is not 17, so on success this downloads the package whenever a new version is
        // known.
        queryVersion(0);
    }

    @Override
    public void cancelQueryVersion() {
        // Cancels only the version query started by queryVersion; the QueryOtaVersionUseCase
        // started by doCheckNewVersion is not affected.
        useCaseHub.cancel(QuerySystemVersionUseCase.class);
    }

    @Override
    public void doCheckNewVersion() {
        // Up to 7 attempts at reading the version and status. Every callback first checks
        // view.isActive(), so a result that arrives after the view is gone is dropped and the
        // chain it would start never runs.
        useCaseHub.execute(new QueryOtaVersionUseCase.QueryOtaVersionRequest(7), new UseCase.UseCaseCallback<QueryOtaVersionUseCase.QueryOtaVersionResponse>() {
            @Override
            public void onSuccess(QueryOtaVersionUseCase.QueryOtaVersionResponse response) {
                if (!view.isActive()) return;

                VersionInfo2 versionInfo = response.otaVersion;

                view.showSystemVersion(
                        versionInfo.version,
                        versionInfo.newVersion,
                        versionInfo.newDescription,
                        versionInfo.level);

                OtaStatus otaStatus = response.lastStatus;
                if (versionInfo.hasNewVersion()) {
                    // With a new version and the last action in 32..62 (for example 40), polling
                    // continues until action 63. At 63 or above, or below 32, no poll starts here.
                    if (otaStatus.action >= 32 && otaStatus.action < 63) {
                        queryStatusAfterInstall();
                    }

                } else {
                    // With no new version, the status is polled toward action 31, which may lead
                    // to a version re-read and a download.
                    queryUpdateStatus();
                }

                // The last status read during the check is shown whichever branch ran.
                view.updateOtaStatus(otaStatus.action, otaStatus.progress, otaStatus.error);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

                view.showQueryVersionError(errorMessage);
            }
        });
    }

    /**
     * The tag is passed through the use case unchanged, so the reply says which path to take. Up
     * to 30 attempts are made.
     */
    private void queryVersion(int tag) {
        useCaseHub.execute(new QuerySystemVersionUseCase.SystemVersionRequest(tag, 30), new UseCase.UseCaseCallback<QuerySystemVersionUseCase.SystemVersionResponse>() {
            @Override
            public void onSuccess(QuerySystemVersionUseCase.SystemVersionResponse response) {
                if (!view.isActive()) return;

                VersionInfo2 versionInfo = response.otaVersion;

                view.showSystemVersion(
                        versionInfo.version,
                        versionInfo.newVersion,
                        versionInfo.newDescription,
                        versionInfo.level);

                // Overwritten on every success, so an empty newVersion clears a version remembered
                // earlier.
                latestVersion = versionInfo.newVersion;

                // Tag 17 hands control to the status loop. Any other tag (0 from refreshVersion,
                // 33 from queryUpdateStatus) downloads the package when a version is known.
                if (response.tag == 17) {
                    pollUpdateStatus();

                } else {
                    if (!TextUtils.isEmpty(latestVersion)) {
                        downloadPackage();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

            }
        });
    }

    private void checkForNewVersion() {
        useCaseHub.execute(new CheckNewVersionUseCase.CheckNewVersionRequest(), new UseCase.UseCaseCallback<CheckNewVersionUseCase.CheckNewVersionResponse>() {
            @Override
            public void onSuccess(CheckNewVersionUseCase.CheckNewVersionResponse response) {
                if (!view.isActive()) return;

                // A successful check is followed by a status poll toward action 31, which may
                // re-read the version.
                queryUpdateStatus();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

                view.showCheckVersionError(errorMessage);
            }
        });
    }

    private void queryUpdateStatus() {
        // Polls toward action 31 with up to 30 error retries; onSuccess runs once for each status
        // the use case reports.
        useCaseHub.execute(new PollOtaStatusUseCase.OtaStatusRequest(31, 30), new UseCase.UseCaseCallback<PollOtaStatusUseCase.OtaStatusResponse>() {
            @Override
            public void onSuccess(PollOtaStatusUseCase.OtaStatusResponse response) {
                if (!view.isActive()) return;

                if (response.action <= 31) {
                    view.updateOtaStatus(response.action, response.progress, response.error);

                    // Only a clean status at exactly 31 re-reads the version; for example, action
                    // 31 with error 0 calls queryVersion(33), which then downloads if a new
                    // version is known.
                    if (response.error == 0 && response.action == 31) {
                        queryVersion(33);
                    }

                } else {
                    view.updateOtaStatus(response.action, response.progress, response.error);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

            }
        });
    }

    private void pollUpdateStatus() {
        // Same poll target as queryUpdateStatus, but each reported status is passed to
        // handleUpdateStatus, so one poll can trigger several follow-up steps.
        useCaseHub.execute(new PollOtaStatusUseCase.OtaStatusRequest(31, 30), new UseCase.UseCaseCallback<PollOtaStatusUseCase.OtaStatusResponse>() {
            @Override
            public void onSuccess(PollOtaStatusUseCase.OtaStatusResponse response) {
                if (!view.isActive()) return;

                view.updateOtaStatus(response.action, response.progress, response.error);

                handleUpdateStatus(response.action, response.error);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;
            }
        });
    }

    @Override
    public void doFindDevice() {
        if (view.isActive()) {
            view.showDoFindDevice();
        }

        // An existing callback is reused while its deadline holds. Restarts from inside the
        // callback therefore share one 300-second window, and a new window starts only after a
        // timeout or stopFindDevice.
        if (findDeviceCallback == null) {
            findDeviceCallback = new FindDeviceCallback(300);
        } else if (findDeviceCallback != null && findDeviceCallback.isTimeOut()){
            findDeviceCallback = new FindDeviceCallback(300);
        }
        useCaseHub.execute(new DeviceSearch.SearchRequest(deviceInfo), findDeviceCallback);
    }

    /**
     * Shared between doFindDevice and stopFindDevice; it stays null until the first search.
     */
    private FindDeviceCallback findDeviceCallback = null;

    // Restarts the search until the configured device turns up or the deadline passes.
    private class FindDeviceCallback implements UseCase.UseCaseCallback<DeviceSearch.SearchEvent> {

        /**
         * Absolute wall-clock time in milliseconds; stop() pulls it back to now so that
         * isTimeOut() turns true.
         */
        private long deadline;
        /**
         * Once true, later "finished" events (event 2) for this callback neither restart the
         * search nor report not-found.
         */
        private boolean deviceFound = false;

        public FindDeviceCallback(int timeoutSeconds) {
            // For example, 300 seconds gives a deadline 300000 ms after now.
            this.deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
        }

        @Override
        public void onSuccess(DeviceSearch.SearchEvent response) {
            if (!view.isActive()) return;

            // Event 1 carries a device list and event 2 ends a search round; other event values
            // are ignored.
            if (response.event == 1) {
                final DeviceInfo foundDevice = findCurrentDevice(response.deviceList);
                deviceFound = foundDevice != null;

                if (deviceFound) {
                    updateStarted = false;
                    view.showFoundDevice(foundDevice);

                    DeviceInfo oldDeviceInfo = TaxDeviceSettings.getInstance().getDeviceInfo();
                    TaxDeviceSettings.getInstance().setDeviceInfo(foundDevice);
                    // The tax device info is reloaded only when the host differs from the saved
                    // one; the goods are refreshed in every case.
                    if (!oldDeviceInfo.host.equals(foundDevice.host)) {
                        BaseAppContext.getInstance().loadTaxDeviceInfo();
                    }
                    CachingGoodsService.getInstance(null).refreshGoods();

                    // Expires this callback and cancels the running search, so the next
                    // doFindDevice builds a fresh callback.
                    stopFindDevice();
                }

            } else if (response.event == 2) {
                if (deviceFound) return;

                if (isTimeOut()) {
                    view.showNotFoundDevice();

                } else {
                    // The deadline has not passed, so the search restarts with this same callback.
                    doFindDevice();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (!view.isActive()) return;

            if (isTimeOut()) {
                view.showNotFoundDevice();

            } else {
                doFindDevice();
            }
        }

        public void stop() {
            deadline = System.currentTimeMillis();
        }

        public boolean isTimeOut() {
            return System.currentTimeMillis() >= deadline;
        }
    }

    /**
     * Expiring the callback before cancelling makes any late event report not-found instead of
     * restarting the search.
     */
    private void stopFindDevice() {
        if (findDeviceCallback != null) {
            findDeviceCallback.stop();
        }
        useCaseHub.cancel(DeviceSearch.class);
    }

    /**
     * Matches on id against the saved device and returns the first hit. It returns null for an
     * empty list or when no id matches.
     */
    private DeviceInfo findCurrentDevice(List<DeviceInfo> newDevices) {
        DeviceInfo currentDevice = TaxDeviceSettings.getInstance().getDeviceInfo();

        for (DeviceInfo device : newDevices) {
            if (device.id.equals(currentDevice.id)) return device;
        }

        return null;
    }

    private void handleUpdateStatus(int action, int error) {
        // Called for each status reported by pollUpdateStatus. Actions 16 and 18 cause no step.
        switch (action) {
            case 16:
            case 18:
                break;
            case 63:
                // At action 63 a download is retried only when the status carries an error.
                if (error != 0) {
                    downloadPackage();
                }
                break;

            case 31:
                if (error == 0) {
                    // A clean 31 re-reads the version and, through tag 0, downloads if a new
                    // version is known; a 31 with an error checks for a new version instead.
                    refreshVersion();
                } else {
                    checkForNewVersion();
                }
                break;

            default:
                // For any other action, download when a version is already known, otherwise ask
                // the device to check for one.
                if (!TextUtils.isEmpty(latestVersion)) {
                    downloadPackage();
                } else {
                    checkForNewVersion();
                }
        }
    }

    private void downloadPackage() {
        useCaseHub.execute(new DownloadPackageUseCase.DownloadPackageRequest(), new UseCase.UseCaseCallback<DownloadPackageUseCase.DownloadPackageResponse>() {
            @Override
            public void onSuccess(DownloadPackageUseCase.DownloadPackageResponse response) {
                if (!view.isActive()) return;

                // After a successful download, the status is polled until the install reaches
                // action 63.
                queryStatusAfterInstall();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

                view.showDownLoadUpdateError(errorMessage);
            }
        });
    }

    @Override
    public void doUpdate() {
        useCaseHub.execute(new OtaUpdateUseCase.OtaUpdateRequest(), new UseCase.UseCaseCallback<OtaUpdateUseCase.OtaUpdateResponse>() {
            @Override
            public void onSuccess(OtaUpdateUseCase.OtaUpdateResponse response) {
                if (!view.isActive()) return;

                // Only the flag is set and status 80 shown; no status poll is started here.
                updateStarted = true;
                view.updateOtaStatus(80, 0, 0);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

                view.showUpdateSystemError(errorMessage);
            }
        });
    }

    private void queryOtaStatus(int actionTarget) {
        // Forwards each status to the view with no follow-up step, up to 30 error retries.
        useCaseHub.execute(new PollOtaStatusUseCase.OtaStatusRequest(actionTarget, 30), new UseCase.UseCaseCallback<PollOtaStatusUseCase.OtaStatusResponse>() {
            @Override
            public void onSuccess(PollOtaStatusUseCase.OtaStatusResponse response) {
                if (!view.isActive()) return;

                view.updateOtaStatus(response.action, response.progress, response.error);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!view.isActive()) return;

            }
        });
    }

    private void queryStatusAfterInstall() {
        queryOtaStatus(63);
    }

    @Override
    public void stop() {
        // Cancels every running status poll and the device search; version queries keep running.
        useCaseHub.cancel(PollOtaStatusUseCase.class);
        stopFindDevice();
    }

    @Override
    public void start() {
        view.showDevice(TaxDeviceSettings.getInstance().getDeviceInfo());

        // After a successful update, the fixed status 80 is shown instead of querying the device
        // again.
        if (updateStarted) {
            view.updateOtaStatus(80, 0, 0);

        } else {
            doCheckNewVersion();
        }
    }
}
