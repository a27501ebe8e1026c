/*
 * Callbacks for search start, each found device and search end; EMPTY ignores all three.
 */
package com.bralevex.tcbox.base.device.model;

public interface DeviceListener {
    void onSearchBegin();

    void onFoundDevice(DeviceInfo device);

    void onSearchEnded();


    DeviceListener EMPTY = new DeviceListener() {
        public void onSearchBegin() {
        }

        public void onFoundDevice(DeviceInfo device) {
        }

        public void onSearchEnded() {
        }
    };
}
