/*
 * Scans for Wi-Fi access points through a WifiApScanner and streams the results as START, FOUND
 * and END events. The constructor registers this object as the scanner's listener, and doRun only
 * stores the filter and starts the scanner, returning without waiting. onScanBegan resets the
 * seen-BSSID set and the list, and onFoundAp adds each AP once per BSSID unless the filter drops
 * it. Every event carries the same apList instance, so a receiver holding it also sees later
 * changes.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.WifiApScanner;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi AP扫描.
 */
public class WifiScan extends UseCase<WifiScan.ScanRequest, WifiScan.ScanEvent>
        implements WifiApScanner.ScanListener {

    public static final int EV_START = 0;
    public static final int EV_FOUND = 1;
    public static final int EV_END = 2;

    private WifiApScanner scanner;

    // storage list
    private ApFilter filter = ApFilter.NULL_IMPl;
    /**
     * Set only by the scanner's begin and end callbacks, so isSearching stays false until
     * onScanBegan arrives, even after doRun.
     */
    private boolean scanning = false;
    /**
     * BSSIDs already accepted in the current scan; used to drop repeats.
     */
    private Set<String> seenBssids = new HashSet<>();
    /**
     * The same list object is handed out in every event and is cleared when the next scan begins.
     */
    private List<ApInfo> apList = new ArrayList<>();


    public WifiScan(@NonNull WifiApScanner connector)  {
        this.scanner = connector;
        // The listener is registered once, here, rather than on each run.
        this.scanner.setScanListener(this);
    }

    public boolean isSearching() {
        return scanning;
    }

    public void stopSearch() {
        // The scanning flag changes only when onScanEnded is called back.
        scanner.stop();
    }

    @Override
    protected void doRun(ScanRequest requestValues) {
        // 更新过滤器
        filter = requestValues.filter;

        // Returns right after starting; the results arrive through the listener callbacks.
        scanner.start();
    }

    @Override
    public void onScanBegan() {
        scanning = true;

        // Both are reset per scan, so an AP found in an earlier scan is reported again.
        seenBssids.clear();
        apList.clear();

        getUseCaseCallback().onSuccess(new ScanEvent(EV_START, apList));
    }

    @Override
    public void onFoundAp(ApInfo apInfo) {
        // 确保Bssid是独立的.
        if (seenBssids.contains(apInfo.bssid)) {
            // For example, two reports with the same BSSID keep only the first.
            return;
        }

        // 允许过滤目标类型的AP.
        if (filter!=null && filter.filter(apInfo)) {
            // A filter that returns true drops the AP before its BSSID is recorded, so a later
            // report of that AP is checked again; a null filter keeps every AP.
            return;
        }

        // 添加成功.
        seenBssids.add(apInfo.bssid);
        apList.add(apInfo);

        getUseCaseCallback().onSuccess(new ScanEvent(EV_FOUND, apList));
    }

    @Override
    public void onScanEnded() {
        scanning = false;
        // END carries the full list collected during this scan.
        getUseCaseCallback().onSuccess(new ScanEvent(EV_END, apList));
    }

    /**
     * Request Value object.
     */
    public static final class ScanRequest implements UseCase.RequestValues {
        /**
         * May be null; onFoundAp then applies no filtering.
         */
        public final ApFilter filter;
        public ScanRequest(ApFilter filter) {
            this.filter = filter;
        }
    }

    public static final class ScanEvent implements UseCase.ResponseValues {
        public final int event;
        public final List<ApInfo> apList;

        public ScanEvent(int event, List<ApInfo> devices) {
            this.event = event;
            this.apList = devices;
        }
    }

    //region 自定义扫描接口
    public interface ApFilter {

        /**
         * Default filter that keeps every AP.
         */
        ApFilter NULL_IMPl = new ApFilter() {
            @Override
            public boolean filter(ApInfo ap) {
                return false;
            }
        };

        boolean filter(ApInfo ap);
    }
    //endregion


}
