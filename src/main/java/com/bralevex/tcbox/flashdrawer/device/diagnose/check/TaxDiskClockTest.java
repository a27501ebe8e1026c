/*
 * Queries the tax disk and reports two items: the nsrSbh value from the reply under this check's
 * id (204), and the disk clock under id 209. The clock item passes only when the disk time is less
 * than a minute from the phone's time. Its code holds the difference in whole seconds.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.request.impl.SkpxxcxRequest.SkpxxcxParams;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaxDiskClockTest extends TaxDeviceRequestTest<TaxDiskInfo> {

    private DeviceConfig taxConfig;
    /**
     * Formats dqSz as year-month-day hour:minute:second for the clock item's message.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TaxDiskClockTest(String name, TaxDevice taxDeviceHost, DeviceConfig taxConfig) {
        super(204, name, taxDeviceHost);
        this.taxConfig = taxConfig;
    }

    @Override
    protected RequestParams createRequest() {
        // Reads sksbkl from the shared configuration on each run, so it picks up values that
        // TaxConfigTest refreshed earlier.
        return new SkpxxcxParams("000000000000", taxConfig.taxDiskParams.sksbkl);
    }

    @NonNull
    @Override
    protected Response<DiagnoseItem> handleResponse(Response<TaxDiskInfo> response) {
        ErrorInfo error = new ErrorInfo(0, response.value.nsrSbh);

        items.clear();
        items.add(new DiagnoseItem(this.id, this.getName(), error));

        // Absolute difference in milliseconds, so a clock ahead or behind counts the same. For
        // example, 90 000 ms off gives code "90" and fails.
        long diff = Math.abs(new Date().getTime() - response.value.dqSz.getTime());

        error = new ErrorInfo(0, dateFormat.format(response.value.dqSz));
        DiagnoseItem item = new DiagnoseItem(209, "税控盘时钟", error);
        // the disk clock passes when it is less than a minute off
        item.passed = diff < 60 * 1000;
        // Replaces the code taken from the ErrorInfo with whole seconds, truncated: 59 999 ms
        // gives "59".
        item.code = String.valueOf(diff / 1000);
        items.add(item);

        // The returned error is the clock item's error, which has code 0 even when the clock
        // fails; the pass or fail result is in item.passed.
        return new Response<>(items, error);
    }
}
