/*
 * Fetches update metadata over HTTP and tells the view whether a newer release exists.
 * getVersionInfo blocks on the network, so callers run it off the main thread. It parses the JSON,
 * compares the installed version name with the first update entry, and passes the info only when
 * compareVersion returns 1; otherwise it passes null.
 */
package com.bralevex.tcbox.flashdrawer.more.about.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AboutPresenterImpl implements AboutContract.AboutPresenter {

    private AboutContract.AboutView view;
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Keeps the view and registers itself with it through setPresenter, so the view has a
     * presenter as soon as this object is built.
     */
    public AboutPresenterImpl(AboutContract.AboutView aboutView) {

        this.view = aboutView;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * Returns the installed version name, or an empty string when the name is null or empty or the
     * lookup throws.
     */
    private String getLocalVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
            if (versionName != null && versionName.length() > 0)
                return versionName;
            else
                return "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    public void getVersionInfo(Context context, int checkType) {

        // An HTTP error or an IOException leaves the body empty, and an empty body is reported as
        // no update with the caller's check type.
        Request request = new Request.Builder()
                .url(AppConfig.APK_UPDATE_INFO_URL)
                .get()
                .build();

        String jsonStr = "";
        try {
            // execute() is synchronous and blocks the calling thread until a response arrives or
            // an IOException is thrown.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                jsonStr = response.body().string();
            } else {
                Logger.i("reques ic_setup_failed: " + response.code() + ", " + response.message());
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.i("res:\n" + jsonStr);

        // 先调用gson转换，并将请求的结果映射到对象中
        if (jsonStr.isEmpty()){
            view.versionResponse(null,checkType);
        }else{
            Gson gson = new Gson();
            VersionInfo info;
            int compareRet;
            try {
                info = gson.fromJson(jsonStr, VersionInfo.class);
                // Only a compareVersion result of 1 reports an update, and only the first update entry
                // is compared. Malformed JSON or an empty update list is reported as no update.
                compareRet = info.compareVersion(getLocalVersionName(context), info.getUpdateList().get(0).getVersion());
            } catch (RuntimeException e) {
                e.printStackTrace();
                info = null;
                compareRet = 0;
            }
            if (compareRet == 1)
                view.versionResponse(info,checkType);
            else {
                view.versionResponse(null,checkType);
            }
        }

    }
}
