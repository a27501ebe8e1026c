/*
 * Builds a DeviceCall for a host over a connection type.
 */
package com.bralevex.tcbox.base.device.model;

public interface DeviceCallFactory {
    DeviceCall create(DeviceInfo host, int connectType);
}
