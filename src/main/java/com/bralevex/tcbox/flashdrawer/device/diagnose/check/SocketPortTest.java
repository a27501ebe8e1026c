/*
 * Opens a socket from the phone to a host and port with a 30-second timeout, and reports one item
 * under the caller's id and name.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class SocketPortTest extends AbstractDiagnoseTest {

    private final String host;
    private final int port;
    /**
     * 30 * 1000 ms gives 30 seconds.
     */
    private final int timeoutMillis = 30 * 1000;

    public SocketPortTest(int id, String name, String host, int port) {
        super(id, name);
        this.host = host;
        this.port = port;
    }

    @Override
    public Response<DiagnoseItem> run() {

        ErrorInfo checked = NetworkUtils.getInstance().testSocketPort(host, port, timeoutMillis);

        ErrorInfo error = checked;
        if (checked.isOK()) {
            // On success the code is kept and the text becomes the fixed success message. Failures
            // pass the probe's error through unchanged.
            error = new ErrorInfo(checked.code, "连接成功");
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, error));
        return new Response<>(items, error);
    }
}
