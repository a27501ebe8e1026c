package com.bralevex.tcbox.base.device.model;

/**
 * Uniform version model of a device.
 */
public final class VersionInfo2 {
    public String version = "";
    public String newVersion = "";
    public String newDescription = "";

    /**
     * Defaults to 1; only level 0 makes isMustUpgrade true.
     */
    public int level = 1;

    public VersionInfo2() {}

    public VersionInfo2(String text1, String text2, String text3) {
        this.version = text1;
        this.newVersion = text2;
        this.newDescription = text3;
        this.level = 1;
    }

    /**
     * Any dotted newVersion counts as new: "1.2" does, "12" and "" do not. Versions are never
     * compared.
     */
    public boolean hasNewVersion() {
        if (newVersion != null) {
            String[] fys = newVersion.split("\\.");
            return fys.length > 1;
        }
        return false;
    }

    public boolean isMustUpgrade() {
        return this.level == 0;
    }
}
