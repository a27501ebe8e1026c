/*
 * Reads a device's current network configuration with one blocking call to Device.queryNetwork. It
 * reports either the response's error code and text or a response carrying the returned config.
 * The request type carries no data.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 查询网络.
 */
public class NetworkQuery extends UseCase<NetworkQuery.NetworkRequest, NetworkQuery.NetworkResponse> {

    private Device host;

    /**
     *
     * @param printerHost: 打印机主机接口
     */
    public NetworkQuery(@NonNull Device printerHost) {
        // A null device fails at construction with Guava's NullPointerException and this message.
        host = Preconditions.checkNotNull(printerHost, "printerHost cannot be null!");
    }

    @Override
    protected void doRun(NetworkRequest requestValues) {
        Response<NetworkConfig> response = host.queryNetwork();
        // Only hasError picks the path; the value is read only on success.
        if (response.error.hasError()) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        }
        else {
            getUseCaseCallback().onSuccess(new NetworkResponse(response.value));
        }
    }

    public static final class NetworkRequest implements UseCase.RequestValues {

    }

    public static final class NetworkResponse implements UseCase.ResponseValues {

        /**
         * The configuration exactly as queryNetwork returned it.
         */
        public final NetworkConfig networkConfig;

        public NetworkResponse(NetworkConfig config) {
            this.networkConfig = config;
        }

    }
}
