/*
 * Sends raw string requests to a device and cancels them.
 */
package com.bralevex.tcbox.base.device.model;

import com.bralevex.tcbox.base.result.Response;

public interface DeviceCall {
    int cancelRequest();

    Response<String> request(String reqData);
}
