/*
 * Pairs a DeviceInfo with a free-form status string for one row of a device list; both fields can
 * be replaced after construction through the setters.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import com.bralevex.tcbox.base.device.model.DeviceInfo;

/**
 * 设备列表条目
 */

public class DeviceItem {
    private DeviceInfo info;
    private String status;

    public DeviceItem(DeviceInfo info, String status) {
        this.info = info;
        this.status = status;
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
