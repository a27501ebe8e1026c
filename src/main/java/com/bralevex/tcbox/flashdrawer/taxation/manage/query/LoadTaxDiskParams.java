/*
 * Reads the tax disk and tax server parameters from the device with a parameter query, then
 * returns copies of them along with the device's current disk info. If the device answers with
 * error code 62467, the flow goes on with an empty DeviceConfig instead of failing. The stored
 * settings and the tax context are updated only when the queried device number matches the one
 * held in settings. A cancel during the query ends the run with no callback at all.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.request.impl.TaxParamsQuery;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;

/**
 * 查询税控盘参数及税控服务器参数
 */
public class LoadTaxDiskParams extends UseCase<LoadTaxDiskParams.Request, LoadTaxDiskParams.Response> {

    private TaxDevice device;
    private TaxDeviceSettings settings;

    public LoadTaxDiskParams(TaxDevice device, TaxDeviceSettings settings) {
        this.device = device;
        this.settings = settings;
    }

    @Override
    protected void doRun(Request requestValues) {

        // 查询税控参数
        TaxParamsQuery.TaxParamsQueryArgs params = new TaxParamsQuery.TaxParamsQueryArgs();
        com.bralevex.tcbox.base.result.Response result = device.request( params );

        // Returns without any callback, so a canceled run reports neither success nor error.
        if (isCanceled()) return;

        ErrorInfo info = result.error;

        // A missing value is handled like an error. The cast below therefore only sees either a
        // DeviceConfig from the device or the empty one made here.
        if (info.hasError() || result.value == null) {
            if (info.code == 62467) {
                // 此错误码下以空的参数配置继续
                result = new com.bralevex.tcbox.base.result.Response<>( new DeviceConfig(), ErrorInfo.OK );
            } else {
                // other errors
                getUseCaseCallback().onError( info.code, info.text );
                return;
            }
        }

        DeviceConfig config = (DeviceConfig) result.value;
        // Parameters for a different device number are still returned to the caller, but they are
        // not written into settings or the tax context.
        if (config.taxDiskParams.sksbbh.equals( settings.getTaxDiskInfo().skSbBh )) {
            settings.setTaxDeviceParams( config.taxDiskParams );
            settings.setTaxServerParams( config.taxServerParams );
            BaseAppContext.getInstance().getTaxContext().setJpGgDm( config.taxDiskParams.jpggdm );
        }

        // The caller gets the results of copy() rather than the objects held in config, which may
        // just have been stored in settings.
        TaxDiskParams paramsX = config.taxDiskParams.copy();
        TaxServerParams taxServerParams = config.taxServerParams.copy();

        getUseCaseCallback().onSuccess( new Response( paramsX, taxServerParams, device.getTaxDiskInfo() ) );
    }

    @Override
    protected void onCancel() {
        device.cancelRequest();
    }

    public static final class Request implements UseCase.RequestValues {

    }

    public static final class Response implements UseCase.ResponseValues {

        public final TaxDiskParams taxDeviceInfo;

        public final TaxServerParams taxServerParams;

        public final TaxDiskInfo taxDiskInfo;

        public Response(TaxDiskParams taxDeviceInfo, TaxServerParams taxServerParams, TaxDiskInfo taxDiskInfo) {
            this.taxDeviceInfo = taxDeviceInfo;
            this.taxServerParams = taxServerParams;
            this.taxDiskInfo = taxDiskInfo;
        }
    }
}
