/*
 * Reports the phone's own network as one item with id 1. The message is the IP address, type name
 * and subtype name joined with slashes; if no IP address is found, the item fails with code
 * 537002.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class NetworkInfoTest extends AbstractDiagnoseTest {

    public NetworkInfoTest(String name) {
        super(1, name);
    }

    @Override
    public Response<DiagnoseItem> run() {

        final String desc = getNetworkDescription();

        ErrorInfo info;
        // An empty description is the only failure case.
        if (desc.isEmpty()) {
            info = new ErrorInfo(537002, "无法获取网络信息");
        } else {
            info = new ErrorInfo(0, desc);
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, info));
        return new Response<>(items, info);
    }

    private String getNetworkDescription() {
        final String ip = NetworkUtils.getInstance().getPhoneIp();
        // An empty IP counts as no network, so the type and subtype are not queried.
        if (ip.isEmpty()) {
            return "";
        }
        return ip + "/" + NetworkUtils.getInstance().getNetworkTypeName() + "/" + NetworkUtils.getInstance().getNetworkSubtypeName();
    }
}
