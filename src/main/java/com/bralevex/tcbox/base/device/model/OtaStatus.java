/*
 * OTA progress snapshot reported by a device; error starts at zero.
 */
package com.bralevex.tcbox.base.device.model;

public final class OtaStatus {
    // Ota status
    public int action;
    public int error;
    public int progress;

    public OtaStatus(int action, int progress) {
        this.error = 0;
        this.action = action;
        this.progress = progress;
    }

    /**
     * An update is allowed only when action is 50 and no error is set.
     */
    public boolean canDoUpdate() {
        return this.action == 50 && this.error == 0;
    }
}
