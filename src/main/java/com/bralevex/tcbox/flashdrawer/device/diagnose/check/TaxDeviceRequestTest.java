/*
 * Runs one request against a tax device and turns the reply into diagnostic items. run() connects
 * first if needed and waits for the attempt to finish. It then sends createRequest() and hands
 * error-free replies to handleResponse, which subclasses override to build their items. A failure
 * to connect or a failed request produces a single item that carries the error under this check's
 * id and name.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.check;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;

public class TaxDeviceRequestTest<T> extends AbstractDiagnoseTest {

    /**
     * Set by subclass constructors or the four-argument constructor, and read by the default
     * createRequest().
     */
    public RequestParams request;
    public final TaxDevice taxDeviceHost;

    public TaxDeviceRequestTest(int id, @NonNull String name, @NonNull TaxDevice taxDeviceHost) {
        this(id, name, taxDeviceHost, null);
    }

    public TaxDeviceRequestTest(int id, String name, TaxDevice taxDeviceHost, RequestParams request) {
        super(id, name);
        this.taxDeviceHost = taxDeviceHost;
        this.request = request;
    }

    /**
     * Subclasses override this when the request depends on state that is only known at run time.
     */
    protected RequestParams createRequest() {
        return request;
    }

    @Override
    public Response<DiagnoseItem> run() {

        if (!taxDeviceHost.isConnected()) {
            Response<?> connectedResponse = taxDeviceHost.connect();
            // wait until the connection attempt has finished
            while (taxDeviceHost.isConnecting()) {
                try {
                    // Polls once a second. The loop ends when isConnecting() turns false or the
                    // thread is interrupted.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Only the response returned by connect() decides failure. An interrupted wait is not
            // reported separately.
            if (connectedResponse.error.hasError()) {
                items.clear();
                items.add(new DiagnoseItem(this.id, this.name, connectedResponse.error));
                return new Response<>(items, connectedResponse.error);
            }
        }

        // createRequest() is called again on each run.
        Response<T> response = taxDeviceHost.request(createRequest());
        items.clear();
        if (response.error.hasError()) {
            items.add(new DiagnoseItem(this.id, this.name, response.error));
            return new Response<>(items, response.error);
        }

        // Only error-free replies reach handleResponse, so overrides may read response.value.
        return handleResponse(response);
    }

    protected Response<DiagnoseItem> handleResponse(Response<T> response) {
        items.clear();
        items.add(new DiagnoseItem(this.id, this.getName(), response.error));
        // Unlike the failure paths, this Response is built without an explicit error.
        return new Response<>(items);
    }
}
