/*
 * Runs the printer network setup flow. On creation it loads a cached target access point and an
 * optional device-info JSON extra, then builds pages whose presenters all share one
 * PrinterSelection. If the passed device is already configured, only the scan page is built and
 * shown first; otherwise the flow starts at the access-point list and adds connect, config,
 * network and done pages. While the activity is started it holds a Wi-Fi lock, and on each resume
 * it checks that Wi-Fi and, on Marshmallow and later, location are on, offering dialogs that open
 * the system settings.
 */
package com.bralevex.tcbox.flashdrawer.more.printer.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.data.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.cache.DeviceCache;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHub;
import com.bralevex.tcbox.flashdrawer.widget.MessageDialog;
import com.bralevex.tcbox.flashdrawer.more.printer.domain.model.ApInfo;
import com.bralevex.tcbox.flashdrawer.more.printer.domain.model.WifiScanner;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class ConfigDeviceActivity extends ViewFragmentActivity {
    public static final String KEY_DEVICE_INFO = "kDeviceInfo";

    /**
     * Created on the first keepWiFiOn call and reused after that; it is reference counted, so each
     * acquire needs its own release.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * 每次重新配置都是一个新的 PrinterSelection
     */
    private final PrinterSelection selection = new PrinterSelection();
    /**
     * Stays null when the intent has no device-info extra or an empty one, which sends
     * onCreateFragments into the full setup branch.
     */
    private DeviceInfo deviceInfo;
    private Fragment firstPage;  // 首页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
        // The cached access point goes into selection before any page exists, so the pages built
        // later start with it already selected.
        loadTargetAp();

        // Cleared first so that the only non-null value is one parsed from the current intent.
        deviceInfo = null;
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra(KEY_DEVICE_INFO);
            if (!TextUtils.isEmpty(json)) {
                deviceInfo = JSON.parseObject(json, DeviceInfo.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so when the user comes back from the Wi-Fi or location settings
        // screen the checks repeat and the dialog appears again if the setting is still off.
        checkWifiEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the release in onStop, so the lock count is one while the activity is
        // started and zero after it stops.
        keepWiFiOn(getApplicationContext(), true);
    }

    @Override
    public void onStop() {
        super.onStop();
        keepWiFiOn(getApplicationContext(), false);
    }

    /**
     * Despite its name, keepScreenOn only picks the action: true acquires the lock, false releases
     * one hold if the lock is held. If no WifiManager is returned the lock stays null and both
     * cases do nothing.
     */
    public void keepWiFiOn(Context appContext, boolean keepScreenOn) {
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SetupDeviceNetwork");
                wifiLock.setReferenceCounted(true);
            }
        }

        if (wifiLock != null) {
            if (keepScreenOn) {
                wifiLock.acquire();
            } else {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
    }

    private void checkWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The location check is reached only when Wi-Fi is already on, so each resume raises at
        // most one of the two dialogs.
        if (!wifiManager.isWifiEnabled()) {
            showWifiDialog();
        } else {
            checkLocationEnabled();
        }
    }

    private void checkLocationEnabled() {
        // 6.0 及以上的系统需要先打开位置信息，才能获得 wifi 列表
        if (AppContext.isMarshmallow()) {
            // 需要授予 ACCESS_FINE_LOCATION 权限
            int ret = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            // A missing permission only produces a toast; nothing is requested, and the provider
            // check below still runs.
            if (ret != PackageManager.PERMISSION_GRANTED) {
                ViewUtils.showShortToast("请打开位置权限");
            }

            //is any location provider enabled
            LocationManager locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // The dialog appears only when both the GPS and the network provider are off; either
            // one being on is enough.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {
        UseCaseHub hub = AppContext.getInstance().getUseCaseHub();
        ScanPage scanPage = ScanPage.newInstance();
        firstPage = scanPage;  // 记录首页
        new ScanPresenter(hub, scanPage, selection);
        writer.addPage(ScanPage.class, scanPage);

        // Example: a device whose isConfigured() returns true skips the access-point list,
        // connect, config and network pages and starts at the scan page with that device already
        // selected.
        if (deviceInfo != null && deviceInfo.isConfigured()) {
            // 设备已联网
            selection.setSelectedDevice(deviceInfo);
            getSceneWriter().setFirstPage(firstPage);
        } else {
            ApListPage apListPage = ApListPage.newInstance();
            new ApListPresenter(hub, apListPage, new WifiScanner(getApplicationContext()), selection);
            writer.setFirstPage(apListPage);

            ConnectPage connectPage = ConnectPage.newInstance();
            new ConnectPresenter(hub, connectPage, selection);
            writer.addPage(ConnectPage.class, connectPage);

            ConfigPage configPage = ConfigPage.newInstance();
            new ConfigPresenter(hub, configPage, selection);
            writer.addPage(ConfigPage.class, configPage);

            NetworkPage networkPage = NetworkPage.newInstance();
            new NetworkPresenter(hub, networkPage, selection);
            writer.addPage(NetworkPage.class, networkPage);

            DonePage donePage = DonePage.newInstance();
            writer.addPage(DonePage.class, donePage);

            // After every page instance above exists, the connect, config, scan and done page
            // classes are passed to addPage again with apListPage plus networkPage or null as
            // extra arguments.
            writer.addPage(ConnectPage.class, apListPage, networkPage);
            writer.addPage(ConfigPage.class, apListPage, networkPage);
            writer.addPage(ScanPage.class, apListPage, null);
            writer.addPage(DonePage.class, apListPage, null);
        }
    }

    private void loadTargetAp() {
        // 载入已缓存的 ap
        String json = DeviceCache.getInstance().getTargetApOfDevice();
        // If the cache is empty or the JSON parses to null, no access point is preset from here.
        if (!TextUtils.isEmpty(json)) {
            ApInfo apInfo = JSON.parseObject(json, ApInfo.class);
            if (apInfo != null) {
                selection.setSelectedAp(apInfo);
            }
        }
    }

    /**
     * 展示打开位置信息对话框
     */
    private void showLocationDialog() {
        // Cancel only dismisses the dialog; confirm dismisses it and opens the system
        // location-source settings, and the next onResume checks again.
        new MessageDialog(this, false, false)
                .setTitle("位置信息")
                .setContent(getString(R.string.confirm_open_location_tips))
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        openLocationSettings();
                    }
                })
                .show();

    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 展示开启wifi对话框
     */
    private void showWifiDialog() {
        // Same pattern as the location dialog: cancel only dismisses, confirm opens the system
        // Wi-Fi settings, and the next onResume checks again.
        new MessageDialog(this, false, false)
                .setTitle("Wi-Fi 网络")
                .setContent(getString(R.string.confirm_open_wifi_tips))
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        openWifiSettings();
                    }
                })
                .show();
    }

    /**
     * 打开wifi设置
     */
    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

}
