/*
 * Hosts the device diagnose screen: it reads the device info from a JSON intent extra, creates the
 * diagnose fragment, and builds a presenter around both. While the activity is visible it keeps
 * the screen on and holds a Wi-Fi lock. It listens for network changes between onStart and onStop.
 * On every network change and every resume it checks connectivity again and shows one prompt
 * dialog at a time: no network first, then, for LAN devices only, Wi-Fi switched off. Each resume
 * also shows a dialog that closes the activity when the device info is missing or invalid.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.network.NetworkState;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 开票环境检测界面
 *
 */
public final class DeviceDiagnoseActivity extends ViewFragmentActivity {

    /**
     * Intent extra key whose value is the device info serialized as a JSON string; onInitData
     * parses it.
     */
    public static final String KEY_DEVICE_INFO = "kDeviceInfo";     //设备信息参数

    private NetworkUtils networkHelper = NetworkUtils.getInstance();
    /**
     * Stays null when the extra is absent or empty; the presenter then receives null and
     * checkDeviceInfo shows the invalid-info dialog.
     */
    private DeviceInfo deviceInfo;

    /**
     * Runs the dialog check on each network change, so the prompts appear or disappear while the
     * screen is started.
     */
    private NetworkState.NetworkStateListener networkListener = (new NetworkState.NetworkStateListener() {
        @Override
        public void onNetworkChanged(NetworkState networkState) {
            cancelLoadingDialog();
        }
    });

    /**
     * Created lazily by the first keepWiFiOn call and reused after that; stays null if no
     * WifiManager is available.
     */
    private WifiManager.WifiLock wifiLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the display awake for as long as this window is shown, so a long diagnosis is not
        // cut off by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            String jsonText = intent.getStringExtra(KEY_DEVICE_INFO);
            if (!TextUtils.isEmpty(jsonText)) {
                // Uses fastjson to build a new DeviceInfo from the extra.
                deviceInfo = com.alibaba.fastjson.JSON.parseObject(jsonText, DeviceInfo.class);
            }
        }
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        DiagnoseFragment fragment = new DiagnoseFragment();
        // The presenter's constructor hands itself to the fragment through setPresenter, so the
        // instance is not stored here. deviceInfo must already be set, because the presenter keeps
        // the reference it is given.
        new DiagnosePresenterImpl(BaseAppContext.getInstance().getUseCaseHub(), fragment, deviceInfo);

        writer.addPage(DiagnoseFragment.class, fragment);
        writer.setFirstPage(fragment);
        getScene().showFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checking again on resume picks up changes the user made in Settings, for example
        // dismissing the Wi-Fi prompt once Wi-Fi has been turned on.
        cancelLoadingDialog();
        checkDeviceInfo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister and release in onStop, so the listener and the lock are
        // active only while the activity is started.
        BaseAppContext.getInstance().registerNetworkStateChanged(networkListener);
        keepWiFiOn(getApplicationContext(), true);
    }

    @Override
    public void onStop() {
        super.onStop();

        BaseAppContext.getInstance().unregisterNetworkStateChanged(networkListener);
        keepWiFiOn(getApplicationContext(), false);
    }

    /**
     * The lock is reference counted, so every acquire needs a matching release before the lock is
     * dropped. onStart acquires once and onStop releases once, which gives a count of 1, then 0,
     * then 1 across start, stop and start.
     */
    public void keepWiFiOn(Context context, boolean keepOn) {
        if (wifiLock == null) {
            String tag = "SetupDeviceNetwork";
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
                wifiLock.setReferenceCounted(true);
            }
        }
        if (wifiLock == null) {
            return;
        }

        if (keepOn) {
            wifiLock.acquire();
        } else {
            // The isHeld guard avoids releasing a reference-counted lock that is not held, which
            // Android reports as an under-locked error.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Each field is non-null while its dialog is on screen; the matching show method returns early
     * when the field is set, so repeated network callbacks never stack duplicate dialogs.
     */
    private SimpleDialog wifiDialog = null;
    private SimpleDialog networkDialog = null;

    /**
     * Connectivity is checked first, and Wi-Fi is examined only when a network is connected and
     * the device is a LAN device. Example: a LAN device on mobile data with Wi-Fi off gets the
     * network dialog dismissed and the Wi-Fi dialog shown. Non-LAN devices never see the Wi-Fi
     * prompt.
     */
    private void cancelLoadingDialog() {
        if (!networkHelper.isNetworkConnected()) {
            showNetworkDialog();
            return;
        }

        dismissNetworkDialog();

        if (deviceInfo != null && deviceInfo.isLanDevice()) {
            if (!networkHelper.isWifiEnabled()) {
                showWifiDialog();
                return;
            }
            dismissWifiDialog();
        }
    }

    private void checkDeviceInfo() {
        if (deviceInfo == null || !deviceInfo.isValid()) {
            showInvalidInfoDialog();
        }
    }

    private void showInvalidInfoDialog() {
        new SimpleDialog(this, false, false)
                .setTitle("设备检测")
                .setContent("无效的设备信息，无法进行设备检测，请尝试重新打开e开票")
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        // Confirming leaves the screen, because no diagnosis can run without valid
                        // device info.
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    private void showWifiDialog() {
        if (wifiDialog != null) {
            return;
        }
        wifiDialog = new SimpleDialog(this, false, false)
                .setTitle("Wi-Fi网络")
                .setContent(getString(R.string.confirm_open_wifi_tips))
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        // Dismissing through the helper also clears wifiDialog, so the prompt can
                        // be shown again if Wi-Fi is still off when onResume checks on return from
                        // Settings.
                        dismissWifiDialog();
                        openWifiSettings();
                    }
                });
        wifiDialog.show();
    }

    private void dismissWifiDialog() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    private void openWifiSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void showNetworkDialog() {
        if (networkDialog != null) {
            return;
        }
        networkDialog = new SimpleDialog(this, false, false)
                .setTitle("连接网络")
                .setContent(getString(R.string.confirm_open_network_tips))
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        // Clears networkDialog before opening the general Settings screen;
                        // onResume checks again when the user comes back.
                        dismissNetworkDialog();
                        openSettings();
                    }
                });
        networkDialog.show();
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    private void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

}
