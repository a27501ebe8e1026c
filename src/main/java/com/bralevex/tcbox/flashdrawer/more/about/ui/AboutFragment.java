/*
 * Shows the about page: the app version, share, help, feedback and QR entries, and an update check
 * that can download and install a newer package. On each resume a pool task reloads the saved
 * download state and asks the presenter for a silent check (type 0), whose answer only toggles a
 * badge. Tapping the update row either installs an already verified package or runs a user check
 * (type 1), whose answer opens the update dialog or a toast. Download progress arrives as
 * ProgressEvent over EventBus, and at 100% the package state is checked again so the next tap
 * installs it. apkPath, apkReady and hostActivity are written on pool threads and read on the main
 * thread.
 */
package com.bralevex.tcbox.flashdrawer.more.about.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.mainpage.ZzHorizontalProgressBar;
import com.bralevex.tcbox.flashdrawer.mainpage.ApkUpdater;
import com.bralevex.tcbox.flashdrawer.more.about.event.ProgressEvent;
import com.bralevex.tcbox.flashdrawer.more.feelback.FeedbackActivity;
import com.bralevex.tcbox.flashdrawer.more.direction.DirectionActivity;
import com.bralevex.tcbox.flashdrawer.profiler.ui.ProfilerActivity;
import com.bralevex.tcbox.flashdrawer.update.ui.ConfigStore;
import com.bralevex.tcbox.flashdrawer.update.ui.DownService;
import com.bralevex.tcbox.flashdrawer.update.ui.Md5Utils;
import com.bralevex.tcbox.flashdrawer.update.ui.ThreadPoolHolder;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 关于页面
 */
public class AboutFragment extends ViewFragment implements View.OnClickListener, AboutContract.AboutView {

    private TextView progressText;
    private ZzHorizontalProgressBar progressBar;
    /**
     * Row holding the progress bar and text; it is shown while a download reports under 100% and
     * hidden at 100%.
     */
    private LinearLayout normalLayout;
    /**
     * Filled in onCreateView; its versionCode is shown when the current-version row is tapped.
     */
    private PackageInfo packageInfo;

    /**
     * Must be set through setPresenter before onResume, because the resume task calls it with no
     * null check.
     */
    private AboutContract.AboutPresenter mPresenter;

    private boolean updateCancelled = false;

    private boolean apkReady;   // 安装包是否已经下载
    private String apkPath;     // 安装包下载后存放的路径

    private RelativeLayout checkUpdateLayout;

    private Activity hostActivity;  // 后台线程使用的宿主Activity

    /**
     * Shown when the silent check finds an update and hidden when it finds none.
     */
    private TextView newAlertBadge;
    /**
     * Kept so the version row can be rebuilt with the version code appended.
     */
    private String versionName;
    private TextView versionText;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Registration here is paired with unregister in onDestroy; without that pairing the bus would
     * keep a reference to the fragment after it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_about, container, false);
        TextView verText = (TextView) root.findViewById(R.id.app_vision);
        ImageView ewmIv = (ImageView) root.findViewById(R.id.device_ip_qr_code);
        ewmIv.setOnClickListener(this);
        progressText = (TextView) root.findViewById(R.id.splash_progress_tv_show);
        versionText = (TextView) root.findViewById(R.id.vision_number);
        normalLayout = (LinearLayout) root.findViewById(R.id.id_linear_normal);
        progressBar = (ZzHorizontalProgressBar) root.findViewById(R.id.splash_progress_pb);

        checkUpdateLayout = (RelativeLayout) root.findViewById(R.id.checkUpdate_Layout);

        RelativeLayout shareLayout = (RelativeLayout) root.findViewById(R.id.share);
        RelativeLayout help = (RelativeLayout) root.findViewById(R.id.help);
        RelativeLayout feedback = (RelativeLayout) root.findViewById(R.id.feedback);
        RelativeLayout rl_cur_version = (RelativeLayout) root.findViewById(R.id.rl_cur_version);
        newAlertBadge = (TextView) root.findViewById(R.id.new_alert);

        checkUpdateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        help.setOnClickListener(this);
        feedback.setOnClickListener(this);
        rl_cur_version.setOnClickListener(this);

        //显示测量记录入口
        if (AppConfig.ENABLED_TAX_DEVICE_PROFILE) {
            // When the flag is off, the entry keeps its layout visibility and gets no click
            // listener.
            root.findViewById(R.id.openMeasureRecords).setVisibility(View.VISIBLE);
            root.findViewById(R.id.openMeasureRecords).setOnClickListener(this);
        }

        // Renders a 100x100 gray QR bitmap for the thumbnail only; the tap dialog shows the
        // bundled app_qrcode drawable instead.
        Bitmap ewm = CommonUtils.createQRCode("0", CommonUtils.COLOR_GRAY, 100, 100);
        ewmIv.setImageBitmap(ewm);

        // 显示版本号
        PackageManager pm = getActivity().getPackageManager();

        // If the package lookup fails, both version labels keep their layout text.
        try {
            packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            verText.setText("v " + versionName);
            versionText.setText("v " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * hostActivity is captured here on the main thread so the pool task works with that reference.
     * The task first refreshes apkReady, then runs the blocking version request with type 0, whose
     * answer only sets the badge.
     */
    @Override
    public void onResume() {
        super.onResume();
        hostActivity = getActivity();
        ThreadPoolHolder.getDownLoadThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                loadApkState();
                mPresenter.getVersionInfo(hostActivity,0);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(final ProgressEvent event) {
        if (progressText == null || progressBar == null || !event.isSuccess){
            return;
        }
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a download is under way the update row is disabled and ignores taps. For
                // example, progress 42 shows "42%" with the row disabled, and 100 enables it
                // again.
                checkUpdateLayout.setEnabled(false);
                normalLayout.setVisibility(View.VISIBLE);
                progressText.setText(event.progress + "%");
                progressBar.setProgress(event.progress);
                // At 100% or more the package state is reloaded on the pool. This checks MD5 and
                // signature and can set apkReady, so the next tap on the update row installs
                // instead of checking.
                if (event.progress >= 100) {
                    checkUpdateLayout.setEnabled(true);
                    normalLayout.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        hostActivity = getActivity();
                        ThreadPoolHolder.getDownLoadThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                loadApkState();
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the saved download path. apkReady becomes true only when the file exists, its MD5
     * matches the stored one, and its package name and signatures match the installed app; the
     * checks short-circuit in that order. An empty saved path leaves apkReady at its previous
     * value. This method needs hostActivity to be set first.
     */
    private void loadApkState() {
        apkPath = (String) ConfigStore.get(hostActivity, "APKDOWNPATH", "");
        if (!TextUtils.isEmpty(apkPath)) {
            // 若安装包已存在且md5相同，并且与当前应用的包名和签名一致
            apkReady = new File(apkPath).exists() && verifyApkMd5(apkPath) && verifyApkSignature(apkPath);
        }
    }

    // 安装当前版本
    private void installApk(String path) {
        // Hands the file to the system installer through a VIEW intent with the package-archive
        // MIME type; NEW_TASK starts the installer as its own task.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file:" + path), "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * Hashes the file on disk and compares the result with the MD5 saved from the server's update
     * entry. A mismatch, such as a partial download, makes loadApkState leave apkReady false.
     */
    private boolean verifyApkMd5(String path) {
        String offLineMd5 = Md5Utils.getMd5(new File(path));
        String localMd5 = (String) ConfigStore.get(hostActivity, "APKMD5", "");
        return offLineMd5.equals(localMd5);
    }

    /**
     * Rejects an archive that cannot be parsed, has no signatures, or declares another package.
     * Otherwise Arrays.equals requires the same signatures, in the same order, as the installed
     * app.
     */
    private boolean verifyApkSignature(String path) {
        PackageManager pm = hostActivity.getPackageManager();
        String packageName = hostActivity.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            // Reads the installed app's own signatures; a lookup failure counts as a mismatch.
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 更新对话框
    private void showUpdateDialog(final VersionInfo info) {

        // 保存当前服务器存储的文件md5值
        ConfigStore.put(getActivity(), "APKMD5", info.getUpdateList().get(0).getMd5sum());

        // Only the first update-list entry feeds the dialog. The MD5 saved just above lets
        // loadApkState accept a file downloaded for this release.
        final UpdateDialog dialog = new UpdateDialog(getActivity());
        dialog.setVersionInfo(info.getUpdateList().get(0).getDescription());
        dialog.setVersionCode(info.getUpdateList().get(0).getVersion());

        dialog.setOnBtnClickListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onBtnCancelClick(View v) {
                updateCancelled = true;
                dialog.dismiss();
            }

            @Override
            public void onBtnOkClick(View v) {
                // When showUpdateByAppMarket returns true, the dialog closes without saving
                // download settings or starting DownService.
                if (ApkUpdater.showUpdateByAppMarket(getContext(), info)) {
                    dialog.dismiss();
                    return;
                }

                // 保存apk的下载路径
                ConfigStore.put(getActivity(), "apkpath", info.getUpdateList().get(0).getUrl()
                        + info.getUpdateList().get(0).getFilename());
                // 保存当前服务器存储的文件md5值
                ConfigStore.put(getActivity(), "APKMD5", info.getUpdateList().get(0).getMd5sum());
                // 保存当前安装包的版本号
                ConfigStore.put(getActivity(), "APKVERSION", info.getUpdateList().get(0).getVersion());
                // 后台下载文件
                Intent serviceIntent = new Intent(getActivity(), DownService.class);
                // The download settings are saved before startService, so they are already in
                // ConfigStore when the service runs; the intent itself carries no extras.
                getActivity().startService(serviceIntent);
                dialog.dismiss();
                ViewUtils.showLongToast("正在下载...");
            }
        });
        dialog.show();
    }

    /**
     * Closes a non-null stream and logs any IOException instead of rethrowing it; it returns true
     * whether or not closing succeeded.
     */
    public boolean close(Closeable closeable) {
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
     * Called from AboutPresenterImpl's constructor; onResume and the update row both depend on it
     * having run.
     */
    @Override
    public void setPresenter(AboutContract.AboutPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Type 1 is the user tap and type 0 is the silent check on resume. With null info, type 1
     * shows an up-to-date toast and type 0 hides the badge; with info, type 1 opens the dialog and
     * type 0 shows the badge. A detached fragment drops the answer.
     */
    @Override
    public void versionResponse(final VersionInfo info, final int checkType) {
        if (getActivity() == null){
            return;
        }
        // 此回调可能不是在主线程里执行的
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    if (checkType==1) {
                        ViewUtils.showLongToast("当前已是最新版");
                    }else {
                        newAlertBadge.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if (checkType == 1) {
                        showUpdateDialog(info);
                    }else {
                        newAlertBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openMeasureRecords:
                startActivity(new Intent(getContext(), ProfilerActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(getActivity(), DirectionActivity.class));
                break;
            case R.id.feedback:
                //跳转至意见反馈页面
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.share:
                shareText();
                break;
            case R.id.device_ip_qr_code:
                // The dialog view is inflated with no parent, and tapping anywhere on it dismisses
                // the dialog.
                View qrView = getActivity().getLayoutInflater().inflate(R.layout.dialog_device_ip_qr,null);

                ImageView ewm = (ImageView) qrView.findViewById(R.id.qr_code);
                TextView remark = (TextView) qrView.findViewById(R.id.remark);

                remark.setText("扫一扫，下载e开票");

                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setView(qrView);

                dialog.show();
                ewm.setImageDrawable(getResources().getDrawable(R.drawable.app_qrcode));

                qrView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.checkUpdate_Layout:
                // apkReady comes from the last onResume or finished download. When it is set, the
                // package is installed without contacting the server.
                if (apkReady) {
                    installApk(apkPath);
                }else {
                    ViewUtils.showShortToast("正在检查更新...");
                    // The presenter's request blocks on the network, so it runs on the download
                    // pool; its answer comes back through versionResponse with type 1.
                    ThreadPoolHolder.getDownLoadThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.getVersionInfo(getContext(),1);
                        }
                    });
                }
                break;
            case R.id.rl_cur_version:
                // Appends the version code; for example, name 1.2.0 and code 12 give "v
                // 1.2.0(12)". The label keeps this text until the view is rebuilt.
                int versionCode = packageInfo.versionCode;
                versionText.setText("v " + versionName + "(" + versionCode + ")");
                break;
        }
    }

    /**
     * 分享文本信息
     */
    public void shareText() {
        // Sends the app name and download address as plain text through a chooser, where the user
        // picks the target app.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "请下载" + getString(R.string.app_name) + ": " + getString(R.string.app_download_address));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "将" + getString(R.string.app_name) + "分享到"));
    }
}
