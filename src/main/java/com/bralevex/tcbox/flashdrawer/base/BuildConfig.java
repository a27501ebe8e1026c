package com.bralevex.tcbox.flashdrawer.base;

/**
 * The build's constants, as Android's build would generate them; AppConfig reads BUILD_TYPE.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
