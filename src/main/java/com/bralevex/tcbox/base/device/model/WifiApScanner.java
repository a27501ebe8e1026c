package com.bralevex.tcbox.base.device.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Scans the phone's Wi-Fi access points. One listener per scanner: start() asks the system for a
 * new scan and reports the access points it then knows, between onScanBegan and onScanEnded.
 */
public class WifiApScanner {
    /** How long one scan of the radio takes. */
    private static final long SCAN_MILLIS = 2000;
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
        // The radio scans for a while; the access points are reported after it, on the scan's own
        // thread, so other searchers started with this one are running when it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wifiManager != null) {
                    wifiManager.startScan();
                    try {
                        Thread.sleep(SCAN_MILLIS);
                    } catch (InterruptedException ignored) {
                    }
                    List<ScanResult> results = wifiManager.getScanResults();
                    if (results != null) {
                        for (ScanResult r : results) {
                            listener.onFoundAp(toApInfo(r));
                        }
                    }
                }
                listener.onScanEnded();
            }
        }).start();
    }

    /**
     * A scan always runs to its end and reports it, so there is nothing to stop.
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
