/*
 * Reads the tax parameters from the device and reports one item with id 203. It also refreshes a
 * configuration object shared with the checks that read server and disk parameters, so it needs to
 * run before them.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.TaxParamsQuery.TaxParamsQueryArgs;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;

public class TaxConfigTest extends TaxDeviceRequestTest<DeviceConfig> {

    private DeviceConfig taxConfig;

    public TaxConfigTest(String name, TaxDevice taxDeviceHost, DeviceConfig taxConfig) {
        super(203, name, taxDeviceHost);
        request = new TaxParamsQueryArgs();
        this.taxConfig = taxConfig;
    }

    @NonNull
    @Override
    protected Response<DiagnoseItem> handleResponse(Response<DeviceConfig> response) {

        // Updates the caller's DeviceConfig in place, so every check holding the same object sees
        // the new taxServerParams and taxDiskParams.
        taxConfig.replace(response.value);
        // Passes the fresh disk parameters to the device host as well.
        taxDeviceHost.setTaxDiskParams(taxConfig.taxDiskParams);

        items.clear();
        items.add(new DiagnoseItem(this.id, this.getName(), response.error));
        return new Response<>(items, response.error);
    }
}
