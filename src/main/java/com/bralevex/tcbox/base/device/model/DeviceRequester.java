package com.bralevex.tcbox.base.device.model;

import com.bralevex.tcbox.base.result.Response;

import org.json.JSONObject;

public interface DeviceRequester {
    /**
     * Sends one call, named by domain id and function id, with JSON parameters.
     */
    Response<JSONObject> request(int domain_id, int func_id, JSONObject param);

    /**
     * Cancel the current request.
     *
     * @return Cancel status code.
     */
    int cancelRequest();
}
