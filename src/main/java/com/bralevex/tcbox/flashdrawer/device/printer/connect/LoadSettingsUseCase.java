/*
 * Loads settings from the tax device stage by stage and reports progress and problems through the
 * use case callback. doRun passes loadListener to TaxDevice.loadSettings. The listener reports
 * each stage start as a success carrying the stage number, checks the results of three stages, and
 * reports a failed check as an error. Errors returned by loadSettings itself are turned into LACK_
 * codes or a general load-failure message. The state field is shared between the listener and
 * doRun, so a failure can be traced to the stage that was running.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

/**
 * 加载并检查数据
 */
public final class LoadSettingsUseCase extends UseCase<LoadSettingsUseCase.LoadRequest, LoadSettingsUseCase.LoadStateResponse> {
    /**
     * Error codes sent through onError. The mapping in doRun and the listener's checks produce the
     * codes 1 to 5, each matching one of these constants.
     */
    public static final int LACK_DEVICE_PARAMS = 1;
    public static final int LACK_DEVICE_REGISTER = 2;
    public static final int LACK_DISK_CHANGED = 4;
    public static final int LACK_ENTERPRISE_INFO = 3;
    public static final int LACK_INVOICE_NUMBER = 5;
    public static final int LACK_TAX_DISK = 6;
    /**
     * Stage numbers from the listener, sent as LoadStateResponse.state. They overlap in value with
     * the LACK_ codes, so a number's meaning depends on whether it arrived through onSuccess or
     * onError.
     */
    public static final int LOAD_DATA_START = 0;
    public static final int LOAD_DISK_INFO = 1;
    public static final int LOAD_SBZCZT = 2;
    public static final int LOAD_TAX_RATES = 3;
    public static final int LOAD_JKSJ = 4;
    public static final int LOAD_FPDM = 5;
    public static final int LOAD_ENT_INFO = 6;
    public static final int LOAD_DATA_DONE = 100;

    private final TaxDevice taxDevice;
    private final TaxDeviceSettings deviceParams;
    /**
     * The last stage that started, or LOAD_DATA_DONE when no stage has started in this run.
     */
    private int state = LOAD_DATA_DONE;
    /**
     * The serial the caller expects; an empty value skips the disk-change check.
     */
    private String loadedSksbbh = "";

    public LoadSettingsUseCase(TaxDevice taxDevice, TaxDeviceSettings deviceParams) {
        this.taxDevice = taxDevice;
        this.deviceParams = deviceParams;
    }

    TaxDeviceSettings.LoadListener loadListener = new TaxDeviceSettings.LoadListener() {
        @Override
        public boolean onLoadStart(int what) {
            state = what;
            Logger.d("TEST", "Load start: " + state);
            notifyState(state, true);
            // false is returned here and when a check passes; true is returned only after an error
            // has been reported.
            return false;
        }

        @Override
        public boolean onLoadEnd(int what) {

            // Example: loadedSksbbh "A" with the device reporting "B" gives error 4
            // (LACK_DISK_CHANGED). If the serials match, or loadedSksbbh is empty, the jpggdm is
            // stored in the tax context.
            if (what == LOAD_DISK_INFO) {
                if (!(loadedSksbbh.isEmpty() || loadedSksbbh.equals(taxDevice.getTaxDeviceInfo().sksbbh))) {
                    notifyError(new ErrorInfo(4, "税控盘已经更换"));
                    return true;
                }
                BaseAppContext.getInstance().getTaxContext().setJpGgDm(
                        taxDevice.getTaxDeviceInfo().jpggdm
                );
            } else if (what == LOAD_SBZCZT) {
                if (!taxDevice.getTaxDiskInfo().isSqInfoValid()) {
                    notifyError(new ErrorInfo(2, "设备未注册"));
                    return true;
                }
            } else if (what == LOAD_ENT_INFO) {
                if (!deviceParams.getEnterpriseInfo().isValid()) {
                    notifyError(new ErrorInfo(3, "企业信息未设置"));
                    return true;
                }
            } else {
                // Only stages without a check get a loading=false update; the three checked stages
                // send none when they pass.
                notifyState(what, false);
            }
            return false;
        }
    };

    @Override
    protected void doRun(LoadRequest request) {
        // Reset so that a stage left over from an earlier run cannot turn a -3 error into code 1.
        state = LOAD_DATA_DONE;
        loadedSksbbh = request.sksbbh;
        ErrorInfo error = taxDevice.loadSettings(loadListener);

        if (error.hasError()) {
            // Code -3 counts as missing parameters only if it happened during the disk-info stage.
            if (error.code == 62467 || error.code == 62723 ||
                    (error.code == -3 && state == LOAD_DISK_INFO)) {
                error = new ErrorInfo(1, "税控盘参数未设置");
            } else if (error.code == 61448) {
                error = new ErrorInfo(3, "企业信息未设置");
            } else if (error.code == TaxDeviceSettings.ERR_NO_INVOICE) {
                error = new ErrorInfo(5, error.text);
            } else {
                String text = error.text;
                // Text before a full-width colon is dropped only when there is exactly one such
                // colon: "X：Y" becomes "Y". Text with no colon or several colons is kept whole.
                String[] errors = error.text.split("：");
                if (errors.length == 2) {
                    text = errors[1];
                }

                getUseCaseCallback().onError(
                        error.code,
                        "加载数据失败:\n" + text
                );
                // Returns early, so onFpLxChanged runs only after a success or one of the three
                // mapped errors.
                return;
            }

            getUseCaseCallback().onError(
                    error.code,
                    error.text
            );
        }
        BaseAppContext.getInstance().onFpLxChanged(deviceParams.getFpLxDm());
    }

    private void notifyState(int state, boolean loading) {
        getUseCaseCallback().onSuccess(new LoadStateResponse(state, loading, taxDevice.getTaxDiskInfo()));
    }

    private void notifyError(ErrorInfo error) {
        getUseCaseCallback().onError(error.code, error.text);
    }

    public static class LoadRequest implements RequestValues {
        public final String sksbbh;

        public LoadRequest(String sksbbh) {
            // Null becomes empty, which turns off the disk-change check.
            this.sksbbh = sksbbh == null ? "" : sksbbh;
        }
    }

    public class LoadStateResponse implements ResponseValues {
        public final int state;
        public final boolean isLoading;
        public final TaxDiskInfo taxDiskInfo;

        public LoadStateResponse(int state, boolean isLoading, TaxDiskInfo taxDiskInfo) {
            this.state = state;
            this.isLoading = isLoading;
            this.taxDiskInfo = taxDiskInfo;
        }
    }
}
