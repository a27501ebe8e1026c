/*
 * Static holder for the application context, which stays null until setApplicationContext runs;
 * the setter stores the passed context's application-level context.
 */
package com.bralevex.tcbox.base;

import android.content.Context;

/**
 * 保存应用的环境信息
 *
 */
public final class BaseContext {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
