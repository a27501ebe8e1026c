/*
 * Hosts the printer network setup flow. It reads an optional DeviceInfo passed as JSON in the
 * Intent and a saved target AP, then registers page fragments with their presenters, which all
 * share one SelectionStateImpl. A device already marked configured opens on the device info page;
 * any other case starts at device search, followed by Wi-Fi or IP configuration and setup. While
 * visible, the activity keeps the screen and Wi-Fi awake. When no device was passed, each resume
 * checks that Wi-Fi and location services are on and offers to open system settings.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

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
import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class ConfigDeviceActivity extends ViewFragmentActivity {

    /**
     * Intent extra key whose value is a DeviceInfo serialized as JSON; a missing or empty value
     * leaves selectedDevice null.
     */
    public static final String KEY_DEVICE_INFO = "kDeviceInfo";

    /**
     * Holds the DeviceInfoFragment, which is the first page for configured devices and is also
     * passed to the NetInfoFragment registration.
     */
    private Fragment currentPage;

    /**
     * One shared state object handed to every presenter that takes a SetupState, so pages pass
     * selections to each other through it.
     */
    private final SelectionStateImpl selection = new SelectionStateImpl();

    //通过 Intent 传入的设备信息
    private DeviceInfo selectedDevice;

    /**
     * Created lazily on the first keepWiFiOn call and reused after that; it stays null if the
     * Wi-Fi service is unavailable.
     */
    private WifiManager.WifiLock wifiLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, alongside the Wi-Fi lock
        // taken in onStart.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Displays the page that onCreateFragments marked as the first page.
        getScene().showFirstPage();
    }

    @Override
    protected void onInitData(Context context, Bundle extraData) {
        // Fills the shared AP selection from saved settings; this does not depend on the Intent.
        loadTargetAp();

        // Reset first so that a missing Intent or an empty extra leaves null, which onResume
        // treats as no device passed.
        selectedDevice = null;
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra(KEY_DEVICE_INFO);
            if (!TextUtils.isEmpty(json)) {
                selectedDevice = JSON.parseObject(json, DeviceInfo.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the checks repeat after the user comes back from the Wi-Fi or
        // location settings screen.
        if (selectedDevice == null) {
            cancelLoadingDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        keepWiFiOn(getApplicationContext(), true);
    }

    @Override
    public void onStop() {
        super.onStop();
        keepWiFiOn(getApplicationContext(), false);
    }

    /**
     * Reference-counted lock: each call with on acquires once, and each call with off releases
     * once if the lock is held. Because onStart and onStop pair these calls, the count rises and
     * falls by one per visible period; for example start, stop, start leaves one hold.
     */
    public void keepWiFiOn(Context context, boolean on) {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SetupDeviceNetwork");
                wifiLock.setReferenceCounted(true);
            }
        }

        if (wifiLock == null) {
            return;
        }

        if (on) {
            wifiLock.acquire();
        } else {
            // The isHeld guard skips release when nothing is held, because releasing a
            // reference-counted WifiLock below zero throws.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }


    //Wi-Fi 未打开时提示打开，否则检查位置服务
    private void cancelLoadingDialog() {
        Context application = this.getApplicationContext();
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is off, the Wi-Fi dialog is shown and nothing else; location is checked only
        // when Wi-Fi is on, so at most one dialog appears per resume.
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (!wifiEnabled) {
            showWifiDialog();
        } else {
            ensureLocationEnabled();
        }
    }

    private void ensureLocationEnabled() {
        //检查位置权限
        if (!BaseAppContext.isMarshmallow()) {
            return;
        }

        Context app = this.getApplicationContext();
        int checkResult = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION);
        // A missing fine-location permission only shows a toast; the permission is not requested
        // here, and execution continues to the provider check.
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            ViewUtils.showShortToast("请打开位置权限");
        }

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The dialog appears only when both the GPS and network providers are off; either one
        // being enabled is enough.
        if (!isGps && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showLocationDialog();
        }
    }

    @Override
    protected void onCreateFragments(Context context, Bundle extraData, IPageDirector.Writer sceneWriter) {

        // Every presenter receives this registry. The presenters are not stored here;
        // IpConfigPresenterImpl, for example, registers itself on its view through setPresenter in
        // its constructor.
        UseCaseRegistry registry = BaseAppContext.getInstance().getUseCaseHub();

        DeviceInfoFragment fragDeviceInfo = DeviceInfoFragment.newInstance();
        currentPage = fragDeviceInfo;
        new DeviceInfoPresenter(registry, fragDeviceInfo, selection);
        sceneWriter.addPage(DeviceInfoFragment.class, fragDeviceInfo);

        NetInfoFragment fragNetInfo = NetInfoFragment.newInstance();
        new NetInfoPresenter(registry, fragNetInfo);
        sceneWriter.addPage(NetInfoFragment.class, fragNetInfo);
        // NetInfoFragment is also registered against the device info page, with null as the last
        // argument; this happens in both branches.
        sceneWriter.addPage(NetInfoFragment.class, currentPage, null);

        //该设备已配置过
        if (selectedDevice != null && selectedDevice.isConfigured()) {
            selection.setSelectedDevice(selectedDevice);
            //设备信息页面为主页
            getSceneWriter().setFirstPage(currentPage);

        } else {
            PrinterDeviceFragment fragSearchDevice = PrinterDeviceFragment.newInstance();
            // Only the search presenter gets a WifiApConnector, which is built on the application
            // context.
            new DeviceSearchPresenter(registry, fragSearchDevice, new WifiApConnector(getApplicationContext()), selection);
            sceneWriter.setFirstPage(fragSearchDevice);

            WifiConfigFragment fragWifi = WifiConfigFragment.newInstance();
            new WifiConfigPresenter(registry, fragWifi, selection);
            sceneWriter.addPage(WifiConfigFragment.class, fragWifi);

            IpConfigFragment fragIpConfig = IpConfigFragment.newInstance();
            new IpConfigPresenterImpl(registry, fragIpConfig, selection);
            sceneWriter.addPage(IpConfigFragment.class, fragIpConfig);

            SetupDeviceFragment fragSetupDevice = SetupDeviceFragment.newInstance();
            new SetupDevicePresenter(registry, fragSetupDevice, selection);
            sceneWriter.addPage(SetupDeviceFragment.class, fragSetupDevice);

            ConfigModeHelpFragment fragConfigHelp = ConfigModeHelpFragment.newInstance();
            sceneWriter.addPage(ConfigModeHelpFragment.class, fragConfigHelp);

            // These three-argument calls link the Wi-Fi and IP pages to the search and setup
            // fragments, and link the device info and help pages to the search fragment with null.
            // They come after every fragment is created because each call takes fragment
            // instances.
            sceneWriter.addPage(WifiConfigFragment.class, fragSearchDevice, fragSetupDevice);
            sceneWriter.addPage(IpConfigFragment.class, fragSearchDevice, fragSetupDevice);

            sceneWriter.addPage(DeviceInfoFragment.class, fragSearchDevice, null);
            sceneWriter.addPage(ConfigModeHelpFragment.class, fragSearchDevice, null);
        }
    }

    /**
     * Reads the target AP saved as JSON in SettingsStore. An empty string, or a parse that yields
     * null, leaves the shared AP selection untouched.
     */
    private void loadTargetAp() {
        SettingsStore store = SettingsStore.getInstance();
        String json = store.getTargetApOfDevice();
        if (!TextUtils.isEmpty(json)) {
            ApInfo apInfo = JSON.parseObject(json, ApInfo.class);
            if (apInfo != null) {
                selection.setSelectedAp(apInfo);
            }
        }
    }

    private void showLocationDialog() {
        // The right button dismisses the dialog and opens the system location settings, and
        // returning from there triggers onResume, which checks again; the left button only
        // dismisses.
        SimpleDialog dialog = new SimpleDialog(this, false, false);
        dialog.setTitle("位置信息")
                .setContent(getString(R.string.confirm_open_location_tips))
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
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
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }


    /**
     * Same pattern as the location dialog, except that the right button opens the Wi-Fi settings
     * screen.
     */
    private void showWifiDialog() {
        SimpleDialog dialog = new SimpleDialog(this, false, false);
        dialog.setTitle("Wi-Fi 网络")
                .setContent(getString(R.string.confirm_open_wifi_tips))
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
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

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

}
