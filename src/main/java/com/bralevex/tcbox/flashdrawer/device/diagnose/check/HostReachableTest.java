/*
 * Checks from the phone whether a host is reachable within 30 seconds and reports one item. The
 * host is always in the message, so the report shows which host was tested.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class HostReachableTest extends AbstractDiagnoseTest {

    private final String host;
    /**
     * 30 * 1000 ms gives 30 seconds.
     */
    private final int timeoutMillis = 30 * 1000;

    public HostReachableTest(int id, String name, String host) {
        super(id, name);
        this.host = host;
    }

    @Override
    public Response<DiagnoseItem> run() {

        ErrorInfo checked = NetworkUtils.getInstance().testHostReachable(host, timeoutMillis);

        ErrorInfo error;
        if (checked.isOK()) {
            // The code is kept in both branches, so the item passes exactly when the probe did.
            error = new ErrorInfo(checked.code, host);
        } else {
            // Failure text is prefixed with the host, giving "host: reason".
            error = new ErrorInfo(checked.code, host + ": "+ checked.text);
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, error));
        return new Response<>(items, error);
    }
}
