/*
 * Queries the tax device's status and turns one reply into two items: platform connection (id 205)
 * and IoT connection (id 206). Each item uses the matching status code from the reply as its error
 * code and the matching status text as its message.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.DeviceStatusQuery.DeviceStatusArgs;
import com.bralevex.tcbox.taxdevice.model.NetworkStatus;

public class PlatformConnectionTest extends TaxDeviceRequestTest<NetworkStatus> {

    public PlatformConnectionTest(TaxDevice taxDeviceHost) {
        // Id 0 goes only to the single item the base class builds when connecting or the request
        // fails.
        super(0, "平台连接状态", taxDeviceHost);
        request = new DeviceStatusArgs();
    }

    @NonNull
    @Override
    protected Response<DiagnoseItem> handleResponse(Response<NetworkStatus> response) {
        NetworkStatus status = response.value;

        items.clear();
        ErrorInfo error = new ErrorInfo(status.getPtljzt(), status.getPlatformStatus());
        items.add(new DiagnoseItem(205, "平台连接状态", error));

        error = new ErrorInfo(status.getMqttljzt(), status.getMqttStatus());
        items.add(new DiagnoseItem(206, "物联网连接状态", error));
        // The returned error is the request's own, not either status code.
        return new Response<>(items, response.error);
    }
}
