/*
 * Sends a request built from the host's tax device info and the configured server parameters. It
 * reports one item with id 207 through the base class's default handling.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.request.impl.TccsjdztRequest.TccsjdztParams;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

public class TaxDeviceInfoTest extends TaxDeviceRequestTest {

    private DeviceConfig taxConfig;

    public TaxDeviceInfoTest(String name, TaxDevice taxDeviceHost, DeviceConfig taxConfig) {
        super(207, name, taxDeviceHost);
        this.taxConfig = taxConfig;
    }

    @Override
    protected RequestParams createRequest() {
        // The request is built on each run, so it uses the shared configuration's values as they
        // are then, after any earlier refresh.
        TaxDiskParams params = taxDeviceHost.getTaxDeviceInfo();
        return new TccsjdztParams(params, taxConfig.taxServerParams);
    }
}
