/*
 * Queries enterprise information from the tax device and stores it locally, merged with data that
 * the reply does not supply. doRun first requires a taxpayer id in the device's disk info and then
 * sends the query. On success it takes nsrsbh and nsrmc from the disk info and keeps the locally
 * stored drawer data. It then saves the merged object to TaxDeviceSettings and hands it to the
 * callback. Query errors go to the callback unchanged.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.EnterpriseInfoQuery;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

/**
 * 用例：查询并保存企业信息
 */
public class EnterpriseInfoSaveUseCase extends UseCase<EnterpriseInfoSaveUseCase.EnterpriseInfoSaveRequest,
        EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult> {

    private TaxDevice taxHost;

    public EnterpriseInfoSaveUseCase(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(EnterpriseInfoSaveRequest requestValues) {
        // 需要保存以前可能存在的开票员信息
        TaxDiskInfo taxInfo = taxHost.getTaxDiskInfo();
        // An empty taxpayer id ends the run with code -2 before any device request is sent.
        if (taxInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-2, "纳税人识别号为空，请先配置并保存设备的参数");
            return;
        }

        Response<EnterpriseInfo> response = taxHost.request(new EnterpriseInfoQuery.EnterpriseInfoQueryArgs());

        ErrorInfo error = response.error;
        if (response.error.hasError()) {
            getUseCaseCallback().onError(error.code, error.text);
        } else {
            EnterpriseInfo enterpriseInfo = response.value;
            // 获取本地的开票员列表数据
            EnterpriseInfo localInfo = TaxDeviceSettings.getInstance().getEnterpriseInfo();
            // The identity fields come from the disk info, overriding whatever the query reply
            // held.
            enterpriseInfo.nsrsbh = taxInfo.nsrSbh;
            enterpriseInfo.nsrmc = taxInfo.nsrMc;

            // Copies the locally stored drawer data into the new object, so the save below keeps
            // it instead of the queried value.
            enterpriseInfo.drawer = localInfo.drawer.copy();

            // 调用查询返回的数据保存在本地
            TaxDeviceSettings.getInstance().setEnterpriseInfo(enterpriseInfo);

            getUseCaseCallback().onSuccess(new EnterpriseInfoSaveResult(enterpriseInfo));
        }
    }

    public static final class EnterpriseInfoSaveRequest implements UseCase.RequestValues {

    }

    public static final class EnterpriseInfoSaveResult implements UseCase.ResponseValues {
        /**
         * The same merged object that was just saved to settings.
         */
        public EnterpriseInfo enterpriseInfo;

        public EnterpriseInfoSaveResult(EnterpriseInfo enterpriseInfo) {
            this.enterpriseInfo = enterpriseInfo;
        }
    }

}
