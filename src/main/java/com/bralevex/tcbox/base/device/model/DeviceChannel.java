package com.bralevex.tcbox.base.device.model;

/**
 * Define basic function of a channel to control device.
 */
public interface DeviceChannel extends DeviceRequester {

}
