package com.bralevex.tcbox.base.device.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Scans the phone's Wi-Fi access points. One listener per scanner: start() asks the system for a
 * new scan and reports the access points it knows, between onScanBegan and onScanEnded.
 */
public class WifiApScanner {
    private final WifiManager wifiManager;
    private ScanListener listener;

    public WifiApScanner(Context context) {
        wifiManager = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onScanBegan();
        if (wifiManager != null) {
            wifiManager.startScan();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    listener.onFoundAp(toApInfo(r));
                }
            }
        }
        listener.onScanEnded();
    }

    /**
     * start() reports everything before it returns, so there is nothing to stop.
     */
    public void stop() {
    }

    static ApInfo toApInfo(ScanResult r) {
        ApInfo ap = new ApInfo();
        ap.ssid = r.SSID == null ? "" : r.SSID;
        ap.bssid = r.BSSID == null ? "" : r.BSSID;
        ap.capabilities = r.capabilities == null ? "" : r.capabilities;
        ap.signalLevel = r.level;
        ap.frequency = r.frequency;
        return ap;
    }

    public interface ScanListener {
        void onScanBegan();

        void onFoundAp(ApInfo apInfo);

        void onScanEnded();
    }
}
