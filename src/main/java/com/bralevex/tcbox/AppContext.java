/*
 * Keeps one process-wide application context and hands it, with the app code, to AppEnvironment in
 * init; getApplicationContext returns null until init has run.
 */
package com.bralevex.tcbox;

import android.content.Context;

import com.bralevex.tcbox.data.AppEnvironment;

/**
 * 保存应用上下文并初始化应用环境
 *
 */
public final class AppContext {
    private static Context applicationContext;
    private static AppContext instance;

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }


    public void init(Context context, String appCode) {
        // Stores the application-level context rather than the caller's, so passing an Activity
        // does not keep it referenced here.
        applicationContext = context.getApplicationContext();

        AppEnvironment.setApplicationContext(applicationContext);
        AppEnvironment.setAppCode(appCode);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
