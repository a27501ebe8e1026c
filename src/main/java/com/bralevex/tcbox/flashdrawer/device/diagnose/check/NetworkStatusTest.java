/*
 * Asks the device for its network configuration and reports one item with id 101. The item
 * describes the configuration as address/type name, with the SSID added for type 1.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class NetworkStatusTest extends AbstractDiagnoseTest {

    private final Device device;

    public NetworkStatusTest(String name, Device device) {
        super(101, name);
        this.device = device;
    }

    @Override
    public Response<DiagnoseItem> run() {

        final Response<NetworkConfig> response = device.queryNetwork();
        ErrorInfo error = response.error;
        // On failure the query's own error is reported. On success it is replaced by code 0 and
        // the description, such as an address, type name and SSID joined by slashes.
        if (error.isOK()) {
            NetworkConfig config = response.value;
            String desc = config.getIp().addr + "/" + config.getTypeName();
            // type 1: wireless, append the access point's SSID
            if (config.getType() == 1) {
                desc += "/" + config.getAp().getSsid();
            }
            error = new ErrorInfo(0, desc);
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, error));
        // The Response carries the query's original error, while the item carries the rewritten
        // description.
        return new Response<>(items,response.error);
    }
}
