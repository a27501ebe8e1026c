/*
 * Hosts the main page fragment and runs the start-up update checks. onInitData asks UpdateManager
 * for an app update; if there is none and the device is a LAN device, it asks for a device system
 * update and shows the matching dialog. While the activity is started, a connectivity broadcast
 * receiver turns each change into a NetworkState and forwards it to weakly held listeners, which
 * createMainFragment registers. The app update dialog is driven by UpdateManager download
 * callbacks posted to the UI thread, and its status is refreshed on each onStart. Pressing back
 * twice within two seconds ends the process.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.device.model.DeviceInfo;
import com.bralevex.tcbox.device.model.SystemVersionInfo;
import com.bralevex.tcbox.log.Logger;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.local.DefaultGoodsProvider;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.widget.MessageDialog;
import com.bralevex.tcbox.flashdrawer.mainpage.home.MainFragment;
import com.bralevex.tcbox.flashdrawer.mainpage.home.NetworkPresenter;
import com.bralevex.tcbox.flashdrawer.mainpage.home.NetworkState;
import com.bralevex.tcbox.flashdrawer.mainpage.lite.DebugMainFragment;
import com.bralevex.tcbox.flashdrawer.more.otaupdater.UpdaterActivity;
import com.bralevex.tcbox.flashdrawer.update.ui.PrefsHelper;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;
import com.bralevex.tcbox.flashdrawer.update.ui.model.VersionInfo;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ViewFragmentActivity {

    /**
     * Kept so onCreateFragments reuses the same fragment rather than building a new one and
     * registering another presenter.
     */
    private Fragment firstFragment;

    /**
     * Set only when an app update is found. onStart and the download callbacks read it.
     */
    private UpdateDialog updateDialog;

    /**
     * Listeners are held weakly, so this list does not keep a presenter alive on its own.
     */
    private List<WeakReference<NetworkState.NetworkListener>> networkListeners = new ArrayList<>();

    /**
     * action监听网络状态的变化的广播
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();

                // With no active or available network, only isConnected is set (false), and the
                // other fields keep their defaults. Otherwise isConnected requires the CONNECTED
                // state, and TYPE_MOBILE marks mobile data.
                NetworkState networkState = new NetworkState();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    networkState.isConnected = activeNetInfo.getState().equals(NetworkInfo.State.CONNECTED);
                    networkState.isMobileData = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                    networkState.networkType = activeNetInfo.getType();
                } else {
                    networkState.isConnected = false;
                }

                dispatchNetworkChanged(networkState);
            }
        }
    };

    @Override
    protected void onInitData(Context context, Bundle icicle) {
        UpdateManager.instance(this).getVersionInfo(new UpdateManager.VersionInfoListener() {
            @Override
            public void GetVersionInfoListener(final VersionInfo versionInfo) {

                // A non-null versionInfo means an app update exists, and the system update check
                // is skipped. Both branches post to the UI thread before touching dialogs.
                if (versionInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVersionUpdate(versionInfo);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DefaultGoodsProvider.getInstance().getDeviceInfo().isLanDevice()) {
                                UpdateManager.instance(MainActivity.this).checkHasNewSystemVersion(new UpdateManager.SystemVersionListener() {
                                    @Override
                                    public void GetSystemVersionInfoListener(SystemVersionInfo systemVersionInfo) {
                                        DeviceInfo deviceInfo = DefaultGoodsProvider.getInstance().getDeviceInfo();
                                        // The reported system version is written back into the
                                        // stored device info before deciding whether to prompt.
                                        deviceInfo.sver = systemVersionInfo.version;
                                        DefaultGoodsProvider.getInstance().setDeviceInfo(deviceInfo);

                                        if (systemVersionInfo.hasNewVersion()) {
                                            showSystemUpdateDialog(systemVersionInfo.isMustUpgrade());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onCreateFragments(Context context, Bundle icicle, IPageDirector.Writer writer) {
        if (firstFragment == null) {
            firstFragment = createMainFragment();
        }
        writer.setFirstPage(firstFragment);

        getScene().showFirstPage();
    }

    private void showSystemUpdateDialog(boolean isMustUpgrade) {
        // A mandatory upgrade passes null for the left button, leaving "更新" as the only choice.
        String content = isMustUpgrade ? "发现设备有新的系统版本，此版本必须更新，请先更新系统。" : "发现设备有新的系统版本，是否去更新？";
        MessageDialog dialog = new MessageDialog(this, false, false);
        dialog.setTitle("设备系统更新提示")
              .setContent(content)
              .setButtonLeft(isMustUpgrade ? null : "取消")
              .setButtonRight("更新")
                .setOnButtonClickListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();

                        Intent intent = new Intent(MainActivity.this, UpdaterActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void showVersionUpdate(VersionInfo versionInfo) {
        // Only the first update entry's MD5 is stored under "APKMD5", so the update list must not
        // be empty here or get(0) throws.
        PrefsHelper.put(this, "APKMD5", versionInfo.getUpdateList().get(0).getMd5sum());
        updateDialog = new UpdateDialog(this);
        // 绑定数据
        updateDialog.setVersionInFo(versionInfo);
        // The dialog starts in the downloaded or not-downloaded state according to whether a
        // finished download already exists.
        updateDialog.updateStatus(UpdateManager.instance(getApplicationContext()).checkisHasDownComplete());
        UpdateManager.instance(getApplicationContext()).downLoadNewVersion(versionInfo, new UpdateManager.DownLoadListener() {
            @Override
            public void DownLoadProgressListener(final long totalBytes, final long curBytes, final boolean verified) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("tempTotal:" + totalBytes);
                        // A failed check resets the bar to 0 of 100 and re-enables the dialog, the
                        // same reset the failure callback uses, so the user can retry.
                        if (!verified) {
                            ViewUtils.showShortToast("文件校验失败,请重新下载");
                            updateDialog.setMaxProgress(100);
                            updateDialog.setCurrentProgressForPb(0);
                            updateDialog.setCurrentProgressForTv(0 + "/" + 100);
                            updateDialog.setEnabled(true);
                        } else {
                            updateDialog.setMaxProgress((int) totalBytes);
                            updateDialog.setCurrentProgressForPb((int) curBytes);
                            // The percentage is rounded to the nearest whole number by adding 0.5
                            // before truncating. For example, 333 of 1000 bytes gives 33.3 + 0.5 =
                            // 33.8, shown as 33, while 995 of 1000 gives 100.
                            updateDialog.setCurrentProgressForTv((int) (curBytes * 100f / totalBytes + 0.5f) + "/" + 100);
                        }
                    }
                });
            }

            @Override
            public void DownLoadFailListener() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showShortToast("文件下载失败,请重试");
                        updateDialog.setMaxProgress(100);
                        updateDialog.setCurrentProgressForPb(0);
                        updateDialog.setCurrentProgressForTv(0 + "/" + 100);
                        updateDialog.setEnabled(true);
                    }
                });
            }

        });
        updateDialog.setOnBtnClickListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onBtnCancelClick(View view) {
                // Cancelling also tells UpdateManager to complete the download session.
                updateDialog.dismiss();
                UpdateManager.instance(getApplicationContext()).completeDownLoad();
            }

            @Override
            public void onBtnOkClick(View view) {
                // OK installs once the download has succeeded. Otherwise it starts the download
                // and disables the button, which stays disabled until a failure callback
                // re-enables the dialog.
                if (UpdateManager.instance(getApplicationContext()).isDownLoadSuccess()) {
                    UpdateManager.instance(getApplicationContext()).installApk();

                } else {
                    view.setEnabled(false);
                    UpdateManager.instance(getApplicationContext()).startDownLoad();
                }
            }
        });
        updateDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onStart and unregistered in onStop, so the pair stays balanced.
        // Unregistering a receiver that was never registered throws.
        this.registerReceiver(networkReceiver, filter);

        if (updateDialog != null) {
            // A download may have finished while the activity was stopped, so the dialog state is
            // re-read from UpdateManager.
            updateDialog.updateStatus(UpdateManager.instance(getApplicationContext()).checkisHasDownComplete());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        this.unregisterReceiver(networkReceiver);
    }

    private void dispatchNetworkChanged(NetworkState networkState) {
        // Listeners are notified in list order, and the loop stops at the first reference that has
        // been cleared.
        for (WeakReference<NetworkState.NetworkListener> networkListener : networkListeners) {
            if (networkListener.get() != null) {
                networkListener.get().onNetworkChanged(networkState);
            } else {
                break;
            }
        }
    }

    protected Fragment createMainFragment() {

        MainFragment mainFragment;

        if ("pay".equals("release")) {
            mainFragment = new DebugMainFragment();
        } else {
            mainFragment = new MainFragment();

            // The presenter is built with the fragment as its view and registered as a network
            // listener. It is held only weakly in networkListeners.
            NetworkPresenter networkPresenter = new NetworkPresenter(AppContext.getInstance().getUseCaseHub(), mainFragment, AppContext.getInstance().getTaxHost());
            networkListeners.add(new WeakReference<NetworkState.NetworkListener>(networkPresenter));
        }

        return mainFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_settings, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here. Every item is still passed to the superclass.
        if (id == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // lastBackPressTime starts at 0, so the first press always shows the hint. For
            // example, a press at time t records t, and a second press within 2000 ms, say at t +
            // 1500, finishes the activity.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ViewUtils.showShortToast(getString(R.string.again_loginout) + getString(R.string.app_name));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) ends the whole process after finish, not just this activity.
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
