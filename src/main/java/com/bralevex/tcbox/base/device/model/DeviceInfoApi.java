/*
 * Device requests that query device info and test a host port within a timeout, plus the domain
 * and function ids these requests use.
 */
package com.bralevex.tcbox.base.device.model;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

public interface DeviceInfoApi extends DeviceRequester {
    // Common Func and Domain
    int NETWORK_DOMAIN = 1;
    int FUNC_QUERY_DEVICE_INFO =    1;
    int FUNC_TEST_PORT =            12;

    //------ Device Info & Power ------
    int DEVICE_DOMAIN = 5;

    Response<DeviceInfo> queryDeviceInfo();

    ErrorInfo testHostPort(String host, int port, int timeout);
}
