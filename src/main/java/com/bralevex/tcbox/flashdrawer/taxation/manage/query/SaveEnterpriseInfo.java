/*
 * Writes the enterprise info from the request to the device. Only when the device reports success
 * is the same object stored in the app's TaxDeviceSettings singleton before the success callback.
 * A device error is passed on with its code and text and leaves the stored settings unchanged. No
 * cancel hook is overridden here, and both branches end in a callback.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.EnterpriseInfoSetting;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;

public class SaveEnterpriseInfo extends UseCase<SaveEnterpriseInfo.Request, SaveEnterpriseInfo.Response> {

    private TaxDevice device;

    public SaveEnterpriseInfo(TaxDevice device) {
        this.device = device;
    }

    @Override
    protected void doRun(Request requestValues) {
        EnterpriseInfoSetting.EnterpriseInfoSettingArgs params =
                new EnterpriseInfoSetting.EnterpriseInfoSettingArgs( requestValues.enterpriseInfo );

        com.bralevex.tcbox.base.result.Response result = device.request( params );

        if (result.error.isOK()) {
            // This is the data.settings TaxDeviceSettings, not the taxdevice.api one the other use
            // cases in this package hold.
            TaxDeviceSettings.getInstance().setEnterpriseInfo( requestValues.enterpriseInfo );
            getUseCaseCallback().onSuccess( new SaveEnterpriseInfo.Response() );
        } else {
            getUseCaseCallback().onError( result.error.code, result.error.text );
        }

    }

    public static final class Request implements UseCase.RequestValues {
        public final EnterpriseInfo enterpriseInfo;

        public Request(EnterpriseInfo enterpriseInfo) {
            this.enterpriseInfo = enterpriseInfo;
        }
    }

    public static final class Response implements UseCase.ResponseValues {

    }
}
