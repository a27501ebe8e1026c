/*
 * Process-wide static network settings: an application context for reading the app version, an app
 * code, and connect and read timeouts in milliseconds that callers raise or lower.
 * getHttpUserAgent combines the code, the version and device details. setApplicationContext must
 * run before getAppVersion or getHttpUserAgent, because both dereference the stored context.
 */
package com.bralevex.tcbox.base.result;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * 保存Network相关的配置
 *
 */
public final class NetworkConfig {
    private static Context applicationContext;
    private static int socketConnectTimeout = 20 * 1000;
    private static int socketReadTimeout = 120 * 1000;
    private static String appCode = "";

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    /**
     * Doubles while under 60000 and clamps otherwise, so one step can pass the cap: 20000 → 40000
     * → 80000, and the next call sets 60000.
     */
    public static void incSocketConnectTimeout() {
        if (socketConnectTimeout < 60 * 1000) {
            socketConnectTimeout *= 2;
        } else {
            socketConnectTimeout = 60 * 1000;
        }
    }

    public static void decSocketConnectTimeout() {
        if (socketConnectTimeout > 20 * 1000) {
            // The compound assignment multiplies as float and truncates back to int, e.g. 40000 →
            // 36000; 21000 → 18900 lands below the floor until the next call sets 20000.
            socketConnectTimeout *= .9f;
        } else {
            socketConnectTimeout = 20 * 1000;
        }
    }

    public static int getSocketReadTimeout() {
        return socketReadTimeout;
    }

    public static void incSocketReadTimeout() {
        if (socketReadTimeout < 9 * 60 * 1000) {
            // Triples while under 540000: 120000 → 360000 → 1080000, and the next call sets
            // 540000.
            socketReadTimeout *= 3;
        } else {
            socketReadTimeout = 9 * 60 * 1000;
        }
    }

    public static void decSocketReadTimeout() {
        if (socketReadTimeout > 2 * 60 * 1000) {
            socketReadTimeout *= .9f;
        } else {
            socketReadTimeout = 2 * 60 * 1000;
        }
    }

    public static void resetSocketTimeout() {
        socketConnectTimeout = 20 * 1000;
        socketReadTimeout = 2 * 60 * 1000;
    }

    /**
     * 设置APP代码
     *
     * @param appCode APP代码
     */
    public static void setAppCode(String appCode) {
        NetworkConfig.appCode = appCode;
    }

    /**
     * 返回APP代码,无效为空字符串
     */
    public static String getAppCode() {
        return appCode;
    }

    public static String getHttpUserAgent() {
        // With code "app", version "1.2" and SDK 28 this gives "app/1.2 (Android 28; Maker
        // Model)", with manufacturer and model URI-encoded so that spaces become %20.
        return getAppCode() + "/" + getAppVersion()
                + " (Android " + android.os.Build.VERSION.SDK_INT
                + "; " + Uri.encode(Build.MANUFACTURER)
                + " " + Uri.encode(Build.MODEL) + ")";
    }

    public static String getAppVersion() {
        String version = "";
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
