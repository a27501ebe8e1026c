/*
 * Checks for, downloads and installs updates of this app, and asks a separate OTA use case for
 * system updates. getVersionInfo fetches update JSON on the download thread pool and reports a
 * newer version or null to its listener. downLoadNewVersion only builds a task, and startDownLoad
 * must be called afterwards to run it. downLoadFile streams the APK to external storage, saves its
 * path under "apkpath" and reports progress plus a final MD5 result. checkisHasDownComplete and
 * installApk later reuse that saved path. All callers share one lazily created instance, so
 * apkPath, downLoadTask and the cancel flag are shared state.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bralevex.tcbox.base.device.model.VersionInfo2;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.usecase.QueryOtaVersionUseCase;
import com.bralevex.tcbox.flashdrawer.update.ui.ConfigStore;
import com.bralevex.tcbox.flashdrawer.update.ui.Md5Utils;
import com.bralevex.tcbox.flashdrawer.update.ui.ThreadPoolHolder;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 更新模块·更新apk包类
 */
public class ApkUpdater {

    /**
     * Every later caller of instance() gets the Context passed on the first call.
     */
    private Context context;
    private OkHttpClient httpClient;
    /**
     * Built by downLoadNewVersion, run by startDownLoad and cleared by completeDownLoad.
     */
    private Runnable downLoadTask;
    /**
     * Volatile because completeDownLoad sets it on the caller's thread while the read loop in
     * downLoadFile checks it on a pool thread.
     */
    private volatile boolean downLoadCancelled = false;
    /**
     * Only checkisHasDownComplete assigns this; downLoadFile never sets it.
     */
    private boolean downLoadSuccess;
    private String apkPath;
    private static ApkUpdater sharedInstance;

    /**
     * Later calls return the existing instance and ignore their ctx argument.
     */
    public static ApkUpdater instance(Context ctx) {
        if (sharedInstance == null) {
            sharedInstance = new ApkUpdater(ctx);
        }
        return sharedInstance;
    }

    private ApkUpdater(Context ctx) {
        context = ctx;
        httpClient = createHttpClient(context);
        // Reloading the saved path lets a download from an earlier run be verified and installed;
        // an empty default means nothing is known.
        apkPath = (String) ConfigStore.get(context, "apkpath", "");
    }

    private OkHttpClient createHttpClient(Context ctx) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(createConnectionSpec()));

        // Header-level HTTP logging is attached unless Logger.LEVEL equals Integer.MAX_VALUE.
        if (Logger.LEVEL != Integer.MAX_VALUE) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }

    private ConnectionSpec createConnectionSpec() {
        // With MODERN_TLS as the only spec and no CLEARTEXT spec, the client refuses plain http
        // URLs.
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();
    }


    /**
     * 检测机具是否有新系统包更新
     */
    public void checkHasNewSystemVersion(final SystemVersionListener listener) {
        // The listener is called only on success; errors are dropped, so a caller waiting on it
        // gets no callback when the query fails.
        FlashDrawerApp.getInstance().getUseCaseHub().execute(new QueryOtaVersionUseCase.QueryOtaVersionRequest()
                , new UseCase.UseCaseCallback<QueryOtaVersionUseCase.QueryOtaVersionResponse>() {
            @Override
            public void onSuccess(QueryOtaVersionUseCase.QueryOtaVersionResponse response) {
                listener.GetSystemVersionInfoListener(response.otaVersion);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
            }
        });
    }


    /**
     * 获取新版本信息
     */
    public void getVersionInfo(final VersionInfoListener listener) {
        // The request and the listener callback both run on a download-pool thread, not on the
        // caller's thread.
        ThreadPoolHolder.getDownLoadThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .url(AppConfig.APK_UPDATE_INFO_URL)
                        .get()
                        .build();
                Response resp;
                // Stays empty on a non-2xx response or an IOException, and the empty check below
                // then reports null.
                String res = "";
                try {
                    resp = httpClient.newCall(req).execute();
                    if (resp.isSuccessful()) {
                        res = resp.body().string();
                    } else {
                        Logger.i("reques ic_setup_failed: " + resp.code() + ", " + resp.message());
                    }
                    resp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Logger.i("res:\n" + res);

                if (!res.isEmpty()) {
                    VersionInfo versionInfo;
                    try {
                        // A malformed body ends with a null callback instead of an exception.
                        versionInfo = JSON.parseObject(res, VersionInfo.class);
                    } catch (JSONException e) {
                        listener.GetVersionInfoListener(null);
                        return;
                    }
                    //比较版本，如果有新版本则回调版本信息
                    if (versionInfo != null && versionInfo.getUpdateList() != null && !versionInfo.getUpdateList().isEmpty()
                            && versionInfo.compareVersion(getCurrentVersionName(), versionInfo.getUpdateList().get(0).getVersion()) == 1) {
                        listener.GetVersionInfoListener(versionInfo);
                    } else {
                        listener.GetVersionInfoListener(null);
                    }
                } else {
                    listener.GetVersionInfoListener(null);
                }
            }
        });
    }

    public boolean isDownLoadSuccess() {
        return downLoadSuccess;
    }

    /**
     * With no saved path, the method returns the previous value unchanged, which is false on a
     * fresh instance.
     */
    public boolean checkisHasDownComplete() {
        if (!TextUtils.isEmpty(apkPath)) {
            if (new File(apkPath).exists() && checkMd5(apkPath)) {
                downLoadSuccess = true;

            } else {
                downLoadSuccess = false;
            }
        }
        return downLoadSuccess;
    }

    /**
     * 校验md5
     */
    private boolean checkMd5(String openFile) {
        String fileMD5 = Md5Utils.getMd5(new File(openFile));
        // The expected digest is the value stored under "APKMD5", not the md5sum that downLoadFile
        // received.
        String hasDownFileMD5 = (String) ConfigStore.get(context, "APKMD5", "");
        if (fileMD5.equals(hasDownFileMD5)) {
            return true;
        }
        return false;

    }


    /**
     * Returns "" when versionName is null or empty, or when the lookup throws.
     */
    private String getCurrentVersionName() {
        //根据包管理器获取版本名称
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            if (version != null && version.length() > 0) {
                return version;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }

    /**
     * 下载新版本
     */
    public void downLoadNewVersion(final VersionInfo versionInfo, final DownLoadListener downLoadListener) {
        // Only prepares the work, and nothing is downloaded until startDownLoad runs it. Calling
        // this again replaces any task not yet started.
        downLoadTask = new Runnable() {
            @Override
            public void run() {
                VersionInfo.UpdateListBean updateListBean = versionInfo.getUpdateList().get(0);
                String temp = updateListBean.getUrl();
                // Ensures exactly one separator: a base of "a/b" with filename "c.apk" gives
                // "a/b/c.apk", and a base of "a/b/" is not doubled.
                if (!temp.endsWith("/")) {
                    temp = temp + "/";
                }
                String downLoadpath = temp + updateListBean.getFilename();
                // The local file is named "<packageName>_<version>.apk".
                downLoadFile(downLoadpath, updateListBean.getMd5sum(), context.getApplicationContext().getPackageName() + "_" + updateListBean.getVersion() + ".apk", downLoadListener);
            }
        };

    }


    /**
     * @param downLoadpath     下载地址
     * @param MD5              对应的md5码
     * @param outputFile       保存的名称
     * @param downLoadListener 下载监听
     */
    public void downLoadFile(String downLoadpath, String MD5, String outputFile, final DownLoadListener downLoadListener) {
        InputStream is = null;
        FileOutputStream fos = null;
        // Resets the flag so a cancel from an earlier download does not stop this one.
        downLoadCancelled = false;
        //本地保存的apk文件
        File file = new File(Environment.getExternalStorageDirectory(), outputFile);
        apkPath = file.getAbsolutePath();
        // The path is saved before any bytes arrive, so a partial file can be found later; the MD5
        // check in checkisHasDownComplete rejects it.
        ConfigStore.put(context, "apkpath", apkPath);    //保存地址
        // Deleting first means a failed connection leaves no file from an earlier attempt at this
        // path.
        if (file.exists()) {
            file.delete();
        }
        try {
            URL url = new URL(downLoadpath);
            // The cast requires an https URL; any other scheme throws, and the catch below reports
            // a failure.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

            httpsURLConnection.setConnectTimeout(5 * 1000);
            httpsURLConnection.setReadTimeout(5 * 1000);
            httpsURLConnection.connect();
            if (200 == httpsURLConnection.getResponseCode()) {
                // getContentLength returns -1 when the server sends no length, and listeners then
                // receive -1 as the total.
                long totleLength = httpsURLConnection.getContentLength();
                long currentLength = 0;
                is = httpsURLConnection.getInputStream();
                fos = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int length;
                // Cancellation is checked after each read, so the chunk read after a cancel is
                // discarded. A cancelled download gets no final callback, neither progress nor
                // failure.
                while ((length = is.read(bytes)) != -1) {
                    if (downLoadCancelled) {
                        break;
                    }
                    fos.write(bytes, 0, length);
                    currentLength += length;
                    // Called for each chunk of up to 1024 bytes on the pool thread, always with
                    // isCheckFail false.
                    notifyProgress(totleLength, currentLength, downLoadListener);
                }
                if (!downLoadCancelled) {
                    // The final call passes totleLength 100 and currentLength 0, and isCheckFail
                    // is true when the downloaded file's digest differs from the MD5 argument.
                    downLoadListener.DownLoadProgressListener(100, 0, !MD5.equals(Md5Utils.getMd5(file)));
                }
            } else {
                downLoadListener.DownLoadFailListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
            downLoadListener.DownLoadFailListener();
        } finally {
            close(is);
            close(fos);
        }
    }

    private void notifyProgress(long totleLength, long currentLength, final DownLoadListener downLoadListener) {
        downLoadListener.DownLoadProgressListener(totleLength, currentLength, false);

    }

    public void startDownLoad() {
        if (downLoadTask != null) {
            ThreadPoolHolder.getDownLoadThreadPoolProxy().execute(downLoadTask);
        }
    }


    /**
     * Stops a running download loop and drops the task, so startDownLoad does nothing until
     * downLoadNewVersion builds a new one.
     */
    public void completeDownLoad() {
        downLoadCancelled = true;
        downLoadTask = null;
        //本地生成apk名称
        File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + ".apk");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 安装应用
     */
    public void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the most recent apkPath, which may have been restored from ConfigStore rather than
        // set by a download in this run.
        intent.setDataAndType(Uri.parse("file:" + apkPath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 安静地关闭对象
     */
    public boolean close(Closeable closeable) {
        // Null is ignored and close errors are only printed. The method returns true in every
        // case.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * 应用市场更新接口
     */
    public static boolean showUpdateByAppMarket(Context context, VersionInfo versionInfo) {
        // Overwrites packageName on the caller's VersionInfo object.
        versionInfo.packageName = context.getPackageName();
        if (openInAppStore(context, versionInfo)) {
            return true;
        }
        if (openAppStoreHome(context, versionInfo)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the store's launcher activity with "toAppId" set to this app's package, so the store
     * can show its detail page.
     */
    private static boolean openInAppStore(Context context, VersionInfo versionInfo) {
        String packageName = "com.centerm.lklapplicationshop";
        Intent intent = getLauncherIntent(context, packageName);
        if (intent == null) {
            return false;
        }
        //直接传值跳转至应用商店详情界面
        intent.putExtra("toAppId", versionInfo.packageName);
        context.startActivity(intent);

        return true;
    }

    /**
     * Opens the same launcher activity without the extra.
     */
    private static boolean openAppStoreHome(Context context, VersionInfo versionInfo) {
        String packageName = "com.centerm.lklapplicationshop";
        Intent intent = getLauncherIntent(context, packageName);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);

        return true;
    }

    /**
     * Returns null when the package is not installed or has no launcher activity; otherwise it
     * targets the first resolved one. FLAG_ACTIVITY_CLEAR_TASK clears any existing task of that
     * app before it starts.
     */
    private static Intent getLauncherIntent(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pi = null;
        }
        if (pi == null) {
            return null;
        }

        String pkg = pi.packageName;

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);

        Iterator<ResolveInfo> infoIterator = pm.queryIntentActivities(intent, 0).iterator();
        ResolveInfo info = infoIterator.hasNext() ? infoIterator.next() : null;
        if (info == null) {
            return null;
        }
        String name = info.activityInfo.name;

        Intent result = new Intent(Intent.ACTION_MAIN);
        result.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(pkg, name);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        result.setComponent(componentName);
        return result;
    }

    public interface SystemVersionListener {
        /**
         * 获取升级的信息
         *
         * @param otaVersion
         */
        void GetSystemVersionInfoListener(VersionInfo2 otaVersion);
    }

    /**
     * DownLoadProgressListener is called both for progress and for the final MD5 result, which is
     * the call with totleLength 100 and currentLength 0.
     */
    public interface DownLoadListener {

        /**
         * 进度回调
         *
         * @param totleLength   总长度
         * @param currentLength 已经下载的长度
         * @param isCheckFail   是否检验失败
         */
        void DownLoadProgressListener(long totleLength, long currentLength, boolean isCheckFail);

        /**
         * 下载失败
         */
        void DownLoadFailListener();
    }

    public interface VersionInfoListener {

        /**
         * 获取升级的信息
         *
         * @param info
         */
        void GetVersionInfoListener(VersionInfo info);
    }
}
