/*
 * Boots the application: MultiDex is installed in attachBaseContext, before onCreate runs.
 * onCreate then initializes AppContext with the application context, starts FlashDrawerApp with
 * this object, registers its activity lifecycle callbacks, stores the static instance and sets up
 * Bugly crash reporting. Crash uploads are limited to the main process by comparing the process
 * name read from /proc with the package name.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bralevex.tcbox.AppContext;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppHunter extends Application {

    private static AppHunter instance;

    public static AppHunter getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(getApplicationContext(), "ekaipiao");
        FlashDrawerApp.getInstance().onCreate(this);
        registerActivityLifecycleCallbacks(FlashDrawerApp.getInstance().getActivityLifecycleCallbacks());
        // Assigned after the calls above, so any code they reach that calls getInstance still gets
        // null.
        instance = this;
        // crash reporting is set up outside the release build type
        if (!"debug".equals("release")) {
            setupCrashReport();
        }

    }

    private void setupCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // True in the main process, whose name equals the package name, and also when the name
        // could not be read. A secondary process, such as one named after the package plus
        // ":remote", does not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID",
                "debug".equals("release"), strategy);
    }

    private static String getProcessName(int pId) {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pId + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            processName = line;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
}
