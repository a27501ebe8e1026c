/*
 * Asks the tax device for its identifiers and reports one item with id 201, whose message is the
 * sksbbh value from the reply.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.SksbbhRequest.SksbbhParams;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

public class DeviceIdTest extends TaxDeviceRequestTest<TaxDeviceIds> {

    public DeviceIdTest(String name, TaxDevice taxDeviceHost) {
        super(201, name, taxDeviceHost);
        // The request is fixed at construction, so the base class's default createRequest()
        // returns it on every run.
        request = new SksbbhParams();
    }

    @NonNull
    @Override
    protected Response<DiagnoseItem> handleResponse(Response<TaxDeviceIds> response) {
        // Code 0 makes the item pass. The base class reaches this method only with an error-free
        // reply.
        ErrorInfo error = new ErrorInfo(0, response.value.sksbbh);

        items.clear();
        items.add(new DiagnoseItem(this.id, this.getName(), error));
        return new Response<>(items, error);
    }
}
