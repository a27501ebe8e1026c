/*
 * Holds the current and offered versions, plus a level where 0 marks a mandatory upgrade.
 */
package com.bralevex.tcbox.base.device.model;

/**
 * Uniform version model of a device.
 */
public final class VersionInfo2 {
    public String version = "";
    public String newVersion = "";
    public String newDescription = "";

    /**
     * The default of 1 means the upgrade is not mandatory.
     */
    public int level = 1;

    public VersionInfo2() {}

    public VersionInfo2(String version, String newVersion, String newDescription) {
        this.version = version;
        this.newVersion = newVersion;
        this.newDescription = newDescription;
        this.level = 1;
    }

    public boolean hasNewVersion() {
        if (newVersion != null) {
            // A new version counts only if it contains a dot, so 1.2 counts but 12 or "" do not;
            // null gives false.
            String[] parts = newVersion.split("\\.");
            return parts.length > 1;
        }
        return false;
    }

    public boolean isMustUpgrade() {
        return this.level == 0;
    }
}
