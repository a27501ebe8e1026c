/*
 * Holds process-wide settings in static fields: the application Context, adaptive socket timeouts
 * and an app code, and builds the HTTP User-Agent from them. Loading the class also registers a
 * RemoteDeviceFactory as DeviceController's port creator, so any first use of this class sets that
 * up. setApplicationContext must run before getAppVersion or getHttpUserAgent, since both
 * dereference the stored Context.
 */
package com.bralevex.tcbox.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.device.RemoteDeviceFactory;

/**
 * 提供属性，标记应用程序的环境
 */

public final class AppEnvironment {

    private static Context appContext;
    private static int socketConnectTimeout = 20 * 1000; // default socket connect timeout 20s
    private static int socketReadTimeout = 2 * 60 * 1000; // default socket read timeout 2min
    private static String appCode = ""; // application code

    static {
        // 设置设备端口的创建者
        DeviceController.getInstance().setPortCreator(new RemoteDeviceFactory());
    }

    /**
     * 保存应用程序的 Context
     */
    public static void setApplicationContext(Context context) {
        // Keeps the application-level Context rather than the caller's, so a short-lived Activity
        // passed here is not held by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    /**
     * Backoff step that doubles the timeout while it is under 60s and otherwise pins it to 60s;
     * from 20s, successive calls give 40s, 80s, then 60s.
     */
    public static void incSocketConnectTimeout() {
        if (socketConnectTimeout < 60 * 1000) {
            socketConnectTimeout *= 2;
        }else{
            socketConnectTimeout = 60 * 1000;
        }
    }

    /**
     * The int is multiplied by a float and truncated, e.g. 40000 becomes 36000; at or below 20s
     * the value is reset to 20000.
     */
    public static void decSocketConnectTimeout() {
        if (socketConnectTimeout > 20 * 1000) {
            socketConnectTimeout *= 0.9f;
        }else{
            socketConnectTimeout = 20 * 1000;
        }
    }

    public static int getSocketReadTimeout() {
        return socketReadTimeout;
    }

    /**
     * Triples the timeout while it is under 9 minutes: 120000, 360000, 1080000, then the next call
     * sets 540000.
     */
    public static void incSocketReadTimeout() {
        if (socketReadTimeout < 9 * 60 * 1000) {
            socketReadTimeout *= 3;
        }else{
            socketReadTimeout = 9 * 60 * 1000;
        }
    }

    public static void decSocketReadTimeout() {
        if (socketReadTimeout > 2 * 60 * 1000) {
            socketReadTimeout *= 0.9f;
        }else{
            socketReadTimeout = 2 * 60 * 1000;
        }
    }

    /**
     * Returns both timeouts to their starting values of 20s and 2 minutes.
     */
    public static void resetSocketTimeout() {
        socketConnectTimeout = 20 * 1000;
        socketReadTimeout = 2 * 60 * 1000;
    }

    public static void setAppCode(String code) {
        appCode = code;
    }

    public static String getAppCode() {
        return appCode;
    }

    /**
     * Yields "<appCode>/<versionName> (Android <SDK_INT>; <manufacturer> <model>)", with
     * manufacturer and model percent-encoded by Uri.encode so spaces and reserved characters don't
     * break the header.
     */
    public static String getHttpUserAgent(){
        // 生成HTTP请求的User-Agent
        return getAppCode() + "/" + getAppVersion()    // App版本信息
                + " (Android " + android.os.Build.VERSION.SDK_INT
                + "; " + Uri.encode(android.os.Build.MANUFACTURER)
                + " " + Uri.encode(android.os.Build.MODEL) + ")";  // 装置型号信息
    }

    /**
     * 获取 app 的版本信息
     */
    public static String getAppVersion(){
        PackageManager mgr = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = mgr.getPackageInfo(getApplicationContext().getPackageName(), 0);
            return info.versionName;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            // An empty version is returned when the package manager cannot find this package, so
            // the User-Agent can still be built.
            return "";
        }
    }
}
