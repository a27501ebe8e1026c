/*
 * Started service that downloads an update package to external storage, shows progress in a custom
 * notification and then launches installation. onStartCommand reads the URL and version from the
 * apkpath and APKVERSION entries in ConfigStore, decides the target path, records it under
 * APKDOWNPATH, posts the notification and starts a background thread. That thread streams the
 * file, updating notificationView and posting a ProgressEvent at each percentage step, and reports
 * its outcome to a Handler. On success the Handler points the notification at the package and
 * starts the installer only if the file's MD5 matches APKMD5; on failure it posts a ProgressEvent
 * of -1. Every Handler branch stops the service.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.more.about.event.ProgressEvent;
import com.bralevex.tcbox.flashdrawer.more.about.ui.AboutActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 下载apk更新应用
 */
public class DownService extends Service {


    private NotificationManager notificationManager;//状态栏通知的管理类
    private Notification notification;  //通知栏信息
    private RemoteViews notificationView;//更自定义通知栏显示内容
    private PendingIntent contentIntent;
    private String savePath;
    private String versionName;
    private String appName;
    private String downloadUrl;

    /**
     * One id is used for every notify call, so each update replaces the same notification.
     */
    private int notificationId = 1001;   //通知栏标识

    private final int MSG_DOWNLOAD_DONE = 1002;
    private final int MSG_DOWNLOAD_FAILED = 1003;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // With a String default, the stored string comes back, or the default if the key is
        // absent.
        downloadUrl = (String) ConfigStore.get(getApplicationContext(), "apkpath", "");
        appName = "e开票";
        versionName = (String) ConfigStore.get(getApplicationContext(), "APKVERSION", "");
        // createApkFile builds the file name from versionName, so versionName must be read first.
        savePath = createApkFile();
        ConfigStore.put(getApplicationContext(), "APKDOWNPATH", savePath);
        //启动通知
        initNotification();

        //开始下载
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    //初始化通知栏
    private void initNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = "开始下载";
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_update);
        notificationView.setTextViewText(R.id.download_states, "正在下载" + appName);
        notificationView.setTextViewText(R.id.percent, "0.0%");
        notificationView.setProgressBar(R.id.progress_num, 100, 0, false);
        notification.contentView = notificationView;
        notification.flags = Notification.FLAG_AUTO_CANCEL;//点击可清除
        //点击后把通知栏消除掉,跳转到显示activity
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        notification.contentIntent = pIntent;
        //把定制好的通知栏，发给系统，这样才能显示在通知栏上
        notificationManager.notify(notificationId, notification);
    }


    @SuppressLint("HandlerLeak")
    private void startDownload() {
        // The no-argument Handler binds to the looper of the calling thread; onStartCommand runs
        // on the main thread, so handleMessage runs there and may safely touch the notification
        // and start activities.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_DOWNLOAD_FAILED:
                        Logger.i("path:下载失败！");
                        EventBus.getDefault().post(new ProgressEvent(-1, true));
                        // The notification is posted again as it stands, still showing the last
                        // progress reached.
                        notificationManager.notify(notificationId, notification);
                        stopSelf();// 停掉服务自身
                        break;
                    case MSG_DOWNLOAD_DONE://下载完成
                        Uri uri = Uri.fromFile(new File(savePath));
                        Intent tent = new Intent(Intent.ACTION_VIEW);
                        tent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Replaces the earlier tap action, so tapping the finished notification
                        // opens the installer for the saved file.
                        contentIntent = PendingIntent.getActivity(DownService.this, 0,
                                tent, 0);
                        notification.contentIntent = contentIntent;
                        //把定制好的通知栏，发给系统，这样才能显示在通知栏上
                        notificationManager.notify(notificationId, notification);

                        // stopSelf is called before installApk, but installApk still runs in full
                        // within this call.
                        stopSelf();// 停掉服务自身
                        installApk();//开始安装
                        break;
                    default:
                        stopSelf();//停掉服务自身
                        break;
                }
            }
        };
        // A single Message is shared; each path through run sends it exactly once.
        final Message msg = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long downLoadFileSize = downloadUpdateFile(downloadUrl, savePath);
                    // A result of zero bytes counts as a failure, just as a thrown exception does.
                    if (downLoadFileSize > 0) {
                        msg.what = MSG_DOWNLOAD_DONE;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = MSG_DOWNLOAD_FAILED;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_DOWNLOAD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    //创建APk文件
    private String createApkFile() {
        // The name is the package name, "_", the version and ".apk", placed in the external
        // storage root. An existing file is deleted and a missing one is created; either way the
        // path is returned, and the output stream later creates or overwrites the file.
        File file = new File(Environment.getExternalStorageDirectory(), getApplicationContext().getPackageName() + "_" + versionName + ".apk");
        if (file.exists()) {
            file.delete();
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.i("path:" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * 开始安装
     */
    private void installApk() {
        File file = new File(savePath);
        // The installer starts only when the computed digest equals the string stored under
        // APKMD5; otherwise a toast is shown and nothing is installed.
        String md5 = Md5Utils.getMd5(file);
        String localmd5 = (String) ConfigStore.get(DownService.this.getApplicationContext(), "APKMD5", "");
        if (localmd5.equals(md5)) {
            Intent intent = new Intent();
            //执行动作
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //执行的数据类型
            intent.setDataAndType(Uri.parse("file:" + file.getAbsolutePath()), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            ViewUtils.showShortToast("文件校验失败");
        }


    }

    /**
     * 下载apk
     */

    public long downloadUpdateFile(String down_url, String file)
            throws Exception {

        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小

        InputStream inputStream = null;
        OutputStream outputStream = null;
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        // 2 seconds to connect and 5 seconds per read; exceeding either throws, and startDownload
        // reports that as a failure.
        httpURLConnection.setConnectTimeout(2000);
        httpURLConnection.setReadTimeout(5 * 1000);

        // getContentLength returns -1 when the server sends no length. In that case the
        // completeness check at the end can never fail.
        totalSize = httpURLConnection.getContentLength();
        double totalApkSize = totalSize / (1024d * 1024d);
        notificationView.setTextViewText(R.id.total, "/" + doubleFormat(totalApkSize) + "M");

        // Only 404 is rejected before reading; other error statuses reach getInputStream, which
        // throws for them.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }

        try {
            inputStream = httpURLConnection.getInputStream();
            File outfile = new File(file + "cjj.apk");
            outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

            byte buffer[] = new byte[1024];
            int readsize = 0;
            double currentApkSize = 0.0;
            int ppecent = 0;
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小

                currentApkSize += readsize;
                // 进度每超过一个百分点才刷新一次通知
                if (ppecent == 0 || 100.0 * currentApkSize / totalSize - 1 >= ppecent) {
                    ppecent++;
                    Logger.i("ppercent:" + ppecent + "%");
                    notificationView.setTextViewText(R.id.percent, ppecent + "%");
                    notificationView.setProgressBar(R.id.progress_num, 100, ppecent, false);
                    double downSize = currentApkSize / (1024d * 1024d);
                    notificationView.setTextViewText(R.id.download, doubleFormat(downSize) + "M");
                    notificationManager.notify(notificationId, notification);
                    EventBus.getDefault().post(new ProgressEvent(ppecent, true));
                }

            }
            // A stream that ends before the declared length throws, and startDownload turns this
            // into the failure message.
            if (totalSize > downloadCount) {
                throw new IOException("download incomplete");
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }

        return downloadCount;
    }

    /**
     * 保留两位小数
     */
    public String doubleFormat(double d) {
        // Up to two decimals with trailing zeros dropped: 1.5 gives "1.5" and 2.0 gives "2".
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(d);
    }
}
