/*
 * Checks from the phone whether a URL can be reached, and reports one item under the caller's id
 * and name. The message is the fixed success message on success, or the probe's error text on
 * failure.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public class UrlTest extends AbstractDiagnoseTest {

    private String url;

    public UrlTest(int id, String name, String url) {
        super(id, name);
        this.url = url;
    }

    @Override
    public Response<DiagnoseItem> run() {

        ErrorInfo checked = NetworkUtils.getInstance().testUrl(url);

        ErrorInfo error;
        if (checked.isOK()) {
            // The probe's code is kept in both branches, so the item's pass flag follows the
            // probe.
            error = new ErrorInfo(checked.code, "连接成功");
        } else {
            error = new ErrorInfo(checked.code, checked.text);
        }

        items.clear();
        items.add(new DiagnoseItem(this.id, this.name, error));
        return new Response<>(items, error);
    }
}
