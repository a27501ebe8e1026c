package com.bralevex.tcbox.base.device.model;

/**
 * Define functions of one specific device, which can be reused.
 */
public interface Device extends
        DeviceChannel,
        DeviceInfoApi,
        NetworkApi,
        OtaApi,
        DeviceRequester {

    /**
     * Accessor pair for the DeviceInfo this device is bound to.
     */
    DeviceInfo getHost();

    void setHost(DeviceInfo device);
}
