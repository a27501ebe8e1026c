/*
 * Saves tax disk and tax server parameters to the device. When the device number changed or none
 * is known yet, it also re-reads the disk, reconnects and reloads the device settings. Results
 * arrive through repeated onSuccess calls with Progress values: progress 1 marks an intermediate
 * step and progress 0 the finished save. Settings, the device and the tax context are updated as
 * soon as the parameter write succeeds, before any re-read, so a later failure still leaves the
 * new parameters stored. A cancel after any device request ends in error -21.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import android.text.TextUtils;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.request.impl.SkpxxcxRequest;
import com.bralevex.tcbox.taxdevice.request.impl.TaxParamsSetting;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

public class SaveTaxParams extends UseCase<SaveTaxParams.Request, SaveTaxParams.Progress> {

    private TaxDevice device;
    private TaxDeviceSettings settings;

    public SaveTaxParams(TaxDevice device, TaxDeviceSettings settings) {
        this.device = device;
        this.settings = settings;
    }

    @Override
    protected void doRun(Request requestValues) {

        TaxDiskParams param = requestValues.mTaxDeviceInfo;

        Logger.d("TEST", "skbh: " + param.sksbbh + " == " + device.getTaxDeviceInfo().sksbbh);

        // Computed before the parameters are written, so it compares the requested number with the
        // disk the device knew before this save.
        boolean changed = !param.sksbbh.equals( device.getTaxDiskInfo().skSbBh );
        // The port from stored settings overrides the caller's port. Because param itself is
        // modified, the caller's object sees the change.
        param.port = settings.getTaxDeviceParams().port; // 端口

        TaxServerParams serverParams = requestValues.serverParams;

        // Rejects the request before any device call when sksbkl or zskl is empty.
        if (TextUtils.isEmpty( "000000000000" ) || TextUtils.isEmpty( param.sksbkl ) || TextUtils.isEmpty( param.zskl )) {
            getUseCaseCallback().onError( -1, "税控设备参数有误" );
            return;
        }

        // The write passes an explicit 30000 timeout, unlike the later disk query, which uses the
        // plain request call.
        Response result = device.request(
                new TaxParamsSetting.TaxParamsSettingArgs( param, serverParams ),
                30000
        );

        if (isCanceled()) {
            getUseCaseCallback().onError( -21, "操作已经取消" );
            return;
        }

        ErrorInfo info = result.error;

        if (info.hasError()) {
            getUseCaseCallback().onError( info.code, info.text );
            return;
        }

        // Stored only after the device accepted the write, so a failed write leaves settings, the
        // device params and the tax context as they were.
        settings.setTaxServerParams( serverParams );
        settings.setTaxDeviceParams( param );

        device.setTaxDiskParams( param );
        BaseAppContext.getInstance().getTaxContext().setJpGgDm( serverParams.fpggdm ); // 设置 发票规格代码

        // 如果设备没有变化，直接返回
        if (changed || device.getTaxDiskInfo().skSbBh.isEmpty()) {

            // Reached when the number changed or the device has none yet; the progress-1 callback
            // tells the caller that further steps follow.
            getUseCaseCallback().onSuccess( new Progress( 1, "正在查询税控盘信息...", param ) );

            // 查询税控盘信息
            Response result2 = device.request(
                    new SkpxxcxRequest.SkpxxcxParams( "000000000000", param.sksbkl )
            );

            if (isCanceled()) {
                getUseCaseCallback().onError( -21, "操作已经取消" );
                return;
            }

            info = result2.error;

            if (info.isOK()) {

                // After a successful disk query, the app context reloads the device info, then the
                // device connects and loads its settings, in that order.
                BaseAppContext.getInstance().loadTaxDeviceInfo();

                getUseCaseCallback().onSuccess( new Progress( 1, "正在加载税控数据...", param ) );

                Response connectResult = device.connect();

                info = connectResult.error;

                if (!info.hasError()) {
                    info = device.loadSettings( loadListener );

                    // 这两个错误码不影响保存结果
                    boolean skip = info.code == 63489
                            || info.code == TaxDeviceSettings.ERR_NO_INVOICE;

                    // Codes 63489 and ERR_NO_INVOICE count as success here, so the invoice types
                    // are still checked and the final progress-0 result is sent.
                    if (!info.hasError() || skip) {

                        // 检测发票类型
                        com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings.getInstance().checkFplxdm(
                                device.getTaxDiskInfo().getFpLxDmList()
                        );

                        getUseCaseCallback().onSuccess( new Progress( 0, "保存参数成功", param, device.getTaxDiskInfo().sqInfo ) );
                        return;
                    }
                }
            }
            // Every failed step falls through to here with the last error seen, set by the disk
            // query, the connect or loadSettings.
            getUseCaseCallback().onError( info.code, info.text );
        } else {
            // Same number and a known disk: the save ends with one final result and no re-read.
            getUseCaseCallback().onSuccess( new Progress( 0, "保存参数成功", param, device.getTaxDiskInfo().sqInfo ) );
        }
    }

    @Override
    public void onCancel() {
        device.cancelRequest();
    }

    /**
     * Both callbacks only log the load result and return false.
     */
    private TaxDeviceSettings.LoadListener loadListener = new TaxDeviceSettings.LoadListener() {
        @Override
        public boolean onLoadStart(int result) {
            Logger.d( "TEST", "SaveParams start: " + result );
            return false;
        }

        @Override
        public boolean onLoadEnd(int result) {
            Logger.d( "TEST", "SaveParams end: " + result );
            return false;
        }
    };

    public static final class Request implements UseCase.RequestValues {
        public final TaxDiskParams mTaxDeviceInfo;

        public final TaxServerParams serverParams;

        public Request(TaxDiskParams mTaxDeviceInfo, TaxServerParams serverParams) {
            this.mTaxDeviceInfo = mTaxDeviceInfo;
            this.serverParams = serverParams;
        }
    }

    public static final class Progress implements UseCase.ResponseValues {

        public final int progress;

        public final String message;

        public final TaxDiskParams taxDeviceInfo;

        public final SqInfo sqInfo;

        /**
         * Used for intermediate steps; carries an empty SqInfo instead of the device's.
         */
        public Progress(int progress, String message, TaxDiskParams taxDeviceInfo) {
            this.progress = progress;
            this.message = message;
            this.taxDeviceInfo = taxDeviceInfo;
            this.sqInfo = new SqInfo();
        }

        /**
         * Used for the final result; keeps a copy of the device's SqInfo taken when the Progress
         * is built.
         */
        public Progress(int progress, String message, TaxDiskParams taxDeviceInfo, SqInfo sqInfo) {
            this.progress = progress;
            this.message = message;
            this.taxDeviceInfo = taxDeviceInfo;
            this.sqInfo = sqInfo.copy();
        }
    }
}
