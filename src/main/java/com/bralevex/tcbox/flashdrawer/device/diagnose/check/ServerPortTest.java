/*
 * Tests whether the tax server address and port held in the shared device configuration accept
 * connections, and reports id 208 under the given name.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;

public class ServerPortTest extends AbstractDiagnoseTest {

    private Device device;
    private DeviceConfig taxConfig;

    public ServerPortTest(String name, DeviceConfig taxConfig, Device device) {
        super(208, name);
        this.taxConfig = taxConfig;
        this.device = device;
    }

    @Override
    public Response<DiagnoseItem> run() {

        final String host = taxConfig.taxServerParams.sjcbdz;
        // The port is stored as text in the configuration and is parsed here.
        final int port = TaxNumberFormat.parseInt(taxConfig.taxServerParams.sjcbdk);

        // test through the device when one is available, else from the phone itself
        if (device != null) {
            // Each run delegates to a new check with the same id and name, so the result looks the
            // same on either path. The delegate's item list is returned, not this object's.
            return (new HostPortTest(id, name, host, port, device)).run();
        }
        return (new SocketPortTest(id, name, host, port)).run();
    }
}
