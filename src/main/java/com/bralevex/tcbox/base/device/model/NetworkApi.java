package com.bralevex.tcbox.base.device.model;

import com.bralevex.tcbox.base.result.Response;

public interface NetworkApi extends DeviceRequester {
    // Common Func and Domain
    int DOMAIN_NETWORK = 1;
    /**
     * Function ids within DOMAIN_NETWORK. The same numbers name other calls in other domains.
     */
    int FUNC_QUERY_NETWORK =  1;
    int FUNC_SET_NETWORK =  2;
    int FUNC_SET_ETHERNET = 3;

    /**
     * Query network configuration.
     *
     * @return Response holding the network configuration.
     */
    Response<NetworkConfig> queryNetwork();

    /**
     * Set device network configuration.
     *
     * @param netCfg The target network configuration.
     * @return Error status code.
     */
    int setNetwork(NetworkConfig netCfg);
}
