/*
 * Drives the Wi-Fi choice page. It runs filtered scans through the use case registry and forwards
 * each scan event to the view. It also keeps the user's chosen network in SetupState. start
 * restores the last choice into the view, and setSelectedAp saves a new one both as a
 * NetworkConfig and as the raw ApInfo. Callbacks are dropped once the view reports it is no longer
 * active.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApSettings;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.WifiScan;

/**
 * Wi-Fi配置页面：扫描Wi-Fi列表，保存用户选择的Wi-Fi及IP配置
 */

public class WifiConfigPresenter implements ApListContract.ApListPresenter {

    private final UseCaseRegistry useCaseHandler;
    private final ApListContract.ApListView view;
    /**
     * Holds the selected network config and entry that start reads back.
     */
    private final SetupState setupStateStore;

    // 过滤掉5GHz、名称含"CT"及名称为空的热点
    private WifiScan.ApFilter wifiFilter = new WifiScan.ApFilter() {
        @Override
        public boolean filter(ApInfo ap) {
            // Calls methods on ssid directly, so every scanned entry needs a non-null ssid.
            return ap.is5GHz() || ap.ssid.contains("CT") || ap.ssid.isEmpty();
        }
    };

    public WifiConfigPresenter(@NonNull UseCaseRegistry useCaseHandler,
            @NonNull ApListContract.ApListView view,
            @NonNull SetupState setupStateStore) {
        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler);
        this.view = Preconditions.checkNotNull(view);
        // Registers itself on the view while it is being built, so the fragment has a presenter
        // before its onResume calls start.
        view.setPresenter(this);
        this.setupStateStore = Preconditions.checkNotNull(setupStateStore);
    }

    @Override
    public void refreshApList() {
        useCaseHandler.execute(new WifiScan.ScanRequest(wifiFilter), new UseCase.UseCaseCallback<WifiScan.ScanEvent>() {
            @Override
            public void onSuccess(WifiScan.ScanEvent event) {
                // Events that arrive after the page is no longer active are ignored.
                if (!view.isActive()) {
                    return;
                }

                // Code 0 starts the progress, 1 delivers a list, and 2 ends the scan. Code 2 and
                // errors schedule the next scan.
                switch (event.event) {
                    case 0:
                        view.showScanAp();
                        break;
                    case 1:
                        view.showApList(event.apList);
                        break;
                    case 2:
                        view.hideScanAp();
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!view.isActive()) {
                    return;
                }
                // An error also ends the progress display and, through the view's hideScanAp,
                // schedules the next scan.
                view.hideScanAp();
            }
        });
    }


    @Override
    public void setSelectedAp(ApInfo ap, IpConfig ipConfig) {
        NetworkConfig config = new NetworkConfig();
        final WifiApSettings settings = toWifiNetwork(ap);
        config.setType(1);
        config.setAp(settings);
        config.setIp(ipConfig);

        // Both the composed config and the raw entry are stored. start later reads the config for
        // its IP part and the entry for the name and password fields.
        setupStateStore.setSelectedNetwork(config);
        setupStateStore.setSelectedAp(ap);
    }

    private WifiApSettings toWifiNetwork(ApInfo ap) {
        WifiApSettings settings = new WifiApSettings();
        settings.setSsid(ap.ssid);
        settings.setBssid(ap.bssid);
        settings.setPsk(ap.psk);
        // The security type is derived from the entry's capabilities string by WifiApSettings.
        settings.setPskType(WifiApSettings.getPskType(ap.capabilities));
        return settings;
    }

    @Override
    public void start() {
        // Runs on each resume of the fragment, so the last setup state is reset to -1 every time
        // this page comes to the foreground.
        setupStateStore.setLastSetupState(-1);

        NetworkConfig config = setupStateStore.getSelectedNetwork();
        // With no saved config, a new one is made so that getIp has an object to call.
        // showSelectedAp skips the IP fields when getIp yields null, and does nothing when ap is
        // null.
        if (config == null) {
            config = new NetworkConfig();
        }

        ApInfo ap = setupStateStore.getSelectedAp();

        view.showSelectedAp(ap, config.getIp());
    }
}
