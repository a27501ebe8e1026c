/*
 * Controls a device search that can be started, stopped and queried, and reports through a
 * ScanListener whose EMPTY instance ignores every callback.
 */
package com.bralevex.tcbox.base.device.model;

public interface DeviceScanner {
    boolean isSearching();
    void start();
    void stop();
    void setListener(ScanListener listener);

    interface ScanListener {
        void onSearchBegin();
        void onFoundDevice(DeviceInfo device);
        void onSearchEnded();

        ScanListener EMPTY = new ScanListener() {
            public void onSearchBegin() {}
            public void onFoundDevice(DeviceInfo device) {}
            public void onSearchEnded() {}
        };
    }

}
