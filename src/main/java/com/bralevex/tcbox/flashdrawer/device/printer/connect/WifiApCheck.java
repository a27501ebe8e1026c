/*
 * Reports the current Wi-Fi access point from the connector given in the request, but only when
 * that AP is on 2.4 GHz. A null connector, no current AP, or an AP on another band ends the run
 * with neither onSuccess nor onError, so the caller gets no callback in those cases.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 检查当前连接的AP是否为2.4GHz.
 */
public class WifiApCheck extends UseCase<WifiApCheck.WifiApRequest, WifiApCheck.WifiApResponse> {
    @Override
    protected void doRun(WifiApRequest requestValues) {
        if (requestValues.mWifiApConnector == null) {
            // A missing connector ends the run silently.
            return;
        }

        ApInfo currentAp = requestValues.mWifiApConnector.getCurrentAp();
        // A null current AP is checked before is24GHz is called.
        if (currentAp != null && currentAp.is24GHz()) {
            getUseCaseCallback().onSuccess(new WifiApResponse(currentAp));
        }
    }


    //region Value Object
    public static final class WifiApRequest implements UseCase.RequestValues {
        public WifiApConnector mWifiApConnector;

        public WifiApRequest(WifiApConnector mWifiApConnector) {
            this.mWifiApConnector = mWifiApConnector;
        }
    }

    public static final class WifiApResponse implements UseCase.ResponseValues {
        public ApInfo apInfo;

        public WifiApResponse(ApInfo apInfo) {
            this.apInfo = apInfo;
        }
    }
    //endregion
}
