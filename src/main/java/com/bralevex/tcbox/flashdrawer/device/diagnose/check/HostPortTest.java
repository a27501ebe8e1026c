/*
 * Checks whether a given device can connect to a host and port, and reports one item under the
 * caller's id and name.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class HostPortTest extends AbstractDiagnoseTest {

    private final String host;
    private final int port;
    private final Device device;

    public HostPortTest(int id, String name, String host, int port, Device device) {
        super(id, name);
        this.device = device;
        this.host = host;
        this.port = port;
    }

    @Override
    public Response<DiagnoseItem> run() {

        // The device itself probes the host and port, so this tests the device's network rather
        // than the phone's.
        ErrorInfo checked = device.testHostPort(host, port, 10);

        ErrorInfo error = checked;
        if (checked.isOK()) {
            // On success the code is kept and the text is replaced by the fixed success message.
            // On failure the device's error is reported unchanged.
            error = new ErrorInfo(checked.code, "连接成功");
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, error));
        return new Response<>(items, error);
    }
}
