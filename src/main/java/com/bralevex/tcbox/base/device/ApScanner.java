/*
 * Turns a Wi-Fi access point scan into device discoveries. The WifiApScanner drives the inner
 * callback, which keeps the searching flag, skips BSSIDs already seen in the current scan, and
 * passes only SSIDs of the form "CT<model>-<id>" to the ScanListener as a DeviceInfo. Each scan
 * start arms a timer task that calls stop after 10 seconds. setListener must be called before
 * start, because the callbacks call the listener directly.
 */
package com.bralevex.tcbox.base.device;

import android.content.Context;
import android.util.Log;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.device.model.WifiApScanner;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ap扫描器
 */
class ApScanner implements DeviceScanner {

    private boolean searching = false;
    private WifiApScanner scanner;
    private ScanListener listener;
    private Timer timer = new Timer();
    private TimerTask timeoutTask;

    private WifiApScanner.ScanListener scanListener = new WifiApScanner.ScanListener() {
        @Override
        public void onScanBegan() {
            searching = true;
            // Clearing here makes duplicate filtering apply per scan, so an AP seen in an earlier
            // scan is reported again.
            foundBssids.clear();
            listener.onSearchBegin();

            // 10秒仍然没结束的话，就停止扫描
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    ApScanner.this.stop();
                }
            };
            // The delay is in milliseconds. searching is reset only by onScanEnded, not by this
            // task.
            timer.schedule(timeoutTask, 10000);
        }

        @Override
        public void onFoundAp(ApInfo apInfo) {
            String bssid = apInfo.bssid;
            if (foundBssids.contains(bssid)) { // 已经添加过了
                return;
            }

            foundBssids.add(bssid);

            if (apInfo.ssid.startsWith("CT")) { // 以CT开头的热点
                Log.i("ssid", apInfo.ssid);
                // 热点绑定的主机
                DeviceInfo deviceInfo = new DeviceInfo();

                // For example "CT2A-0001" gives model "CT2A", id "0001" and the tax-box name,
                // while "CT1-a-b" splits into three parts and is dropped.
                String[] models = apInfo.ssid.split("-");
                if (models.length == 2) {
                    String model = models[0];
                    deviceInfo.ssid = apInfo.ssid;
                    deviceInfo.model = model;
                    deviceInfo.id = models[1];
                    if (model.startsWith("CT1")) deviceInfo.name = "云票打印机";
                    else if (model.startsWith("CT2")) deviceInfo.name = "税控盒子";
                    else if (model.startsWith("CT3")) deviceInfo.name = "云票平推打印机";
                    else deviceInfo.name = "未知产品";
                } else {
                    return;
                }

                listener.onFoundDevice(deviceInfo);
            }
        }

        @Override
        public void onScanEnded() {
            searching = false;
            listener.onSearchEnded();
        }
    };

    private Set<String> foundBssids = new HashSet<>();

    public ApScanner(Context context) {
        scanner = new WifiApScanner(context);
        scanner.setScanListener(scanListener);
    }

    @Override
    public void start() {
        if (searching) return;

        scanner.start();
    }

    @Override
    public void stop() {
        scanner.stop();
        // Cancelling keeps a pending timeout from calling stop later, and purge removes the
        // cancelled task from the timer queue.
        if (timeoutTask != null) timeoutTask.cancel();
        timer.purge();
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }
}
