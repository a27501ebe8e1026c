/*
 * Derives build-type flags by comparing fixed names with "release", and when the class initializes
 * it copies them into AppConfig's static fields before calling AppConfig.staticInit.
 */
package com.bralevex.tcbox.flashdrawer.base;

public final class BuildFlags {

    public static final boolean IS_RC_VERSION = "rc".equals("release");
    /**
     * With these constants only this flag is true; the RC, debug and tax-profile flags are false.
     */
    public static final boolean IS_RELEASE_VERSION = "release".equals("release") || "pr".equals("release");
    public static final boolean IS_DEBUG_VERSION = "debug".equals("release") || "predev".equals("release");

    public static boolean ENABLED_TAX_DEVICE_PROFILE = !IS_RELEASE_VERSION || "pr".equals("release");

    static {
        staticInit();
        AppConfig.staticInit();
    }

    public static void staticInit() {
        AppConfig.IS_DEBUG_VERSION = IS_DEBUG_VERSION;
        AppConfig.IS_RELEASE_VERSION = IS_RELEASE_VERSION;
        AppConfig.IS_RC_VERSION = IS_RC_VERSION;
        AppConfig.ENABLED_TAX_DEVICE_PROFILE = ENABLED_TAX_DEVICE_PROFILE;
    }
}
