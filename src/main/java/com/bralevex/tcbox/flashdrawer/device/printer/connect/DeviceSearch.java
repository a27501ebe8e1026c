/*
 * Searches for devices and streams the results as START, FOUND and END events, merging devices
 * found by the DeviceSearchManager with devices built from the online user's bound terminals.
 * doRun picks a path by mode. Remote mode with a target probes that target on a background thread
 * for about 8 seconds. Remote mode without a target emits the cached terminals as a one-shot begin
 * and finish. Other modes start the searcher, and normal mode also loads the terminals. doRun then
 * blocks until the searcher reports the end and unregisters itself. Each published list is
 * foundDevices followed by syncedDevices, and the started flag lets START go out only once per
 * run.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.DeviceSearchManager;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.device.model.WifiApScanner;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.TerminalInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 设备搜索.
 */
public class DeviceSearch extends UseCase<DeviceSearch.SearchRequest, DeviceSearch.SearchEvent>
        implements DeviceScanner.ScanListener {

    /**
     * Values of SearchEvent.event: START once per run with a null list, FOUND with each updated
     * combined list, and END with the final list.
     */
    public static final int EV_START = 0;
    public static final int EV_FOUND = 1;
    public static final int EV_END = 2;

    /**
     * 正常搜索.
     */
    public static final int SEARCH_NORMAL = 1;
    /**
     * 搜索指定设备.
     */
    public static final int SEARCH_TARGET = 2;
    /**
     * 远程服务器设备搜索.
     */
    public static final int SEARCH_REMOTE_DEVICE = 3;
    /**
     * Like SEARCH_NORMAL and SEARCH_TARGET, this mode is handed to searcher.setSearchMode; only
     * SEARCH_REMOTE_DEVICE takes the separate path.
     */
    public static final int SEARCH_IP_SCAN = 4;

    private DeviceSearchManager searcher;
    private final UserSession host;
    private int searchMode = SEARCH_NORMAL;
    /**
     * Guards beginSearch; doRun resets it so every run sends its own START.
     */
    private boolean started = false;

    // storage list
    private List<DeviceInfo> foundDevices;
    /**
     * Devices built from the online user's terminals. applyTerminals rebuilds it while holding the
     * Vector's own lock, which its addAll copy also takes, so readers never copy a half-rebuilt
     * list.
     */
    private Vector<DeviceInfo> syncedDevices;
    private boolean probing;

    public DeviceSearch(@NonNull Device printerHost,
                        @NonNull UserSession user, @NonNull WifiApScanner connector)  {
        this.host = Preconditions.checkNotNull(user);

        foundDevices = new ArrayList<>();
        syncedDevices = new Vector<>();
        searcher = DeviceSearchManager.getInstance();
    }

    /**
     * Reflects the shared searcher's state, not the probe thread; applyTerminals relies on this to
     * decide whether to publish.
     */
    public boolean isSearching() {
        return searcher.isSearching();
    }

    /**
     * Stops both sources, the searcher and any running target probe; onCancel goes through here.
     */
    public void stopSearch() {
        searcher.stop();
        stopTargetProbe();
    }

    @Override
    protected void doRun(SearchRequest requestValues) {
        searchMode = requestValues.searchMode;
        started = false;

        // Registered before any start, so onSearchBegin and onFoundDevice raised by the searcher
        // reach this run.
        searcher.addListener(this);

        if (searchMode == SEARCH_REMOTE_DEVICE) {
            if (requestValues.target != null) {
                // 持续扫描指定的远程目标，直到搜索结束.
                startTargetProbe(requestValues.target);
            }
            else {
                // 尝试加载之前缓存的设备列表.
                loadOnlineDevices();
                // Without a target no scan runs; the cached terminals go out as START, a FOUND if
                // the list is non-empty, and then END.
                beginSearch();
                finishSearch();
            }
        }
        else {
            // The mode is set before start so the searcher uses it for this scan.
            searcher.setSearchMode(searchMode);

            startSearch();

            if (searchMode == SEARCH_NORMAL) {
                // 尝试加载之前缓存的设备列表.
                loadOnlineDevices();
            }
        }

        // make sure the searching is finished.
        while (!searcher.wasSearchEnded())
        {
            // doRun blocks here, checking every 200 ms until the searcher reports the end. An
            // interrupt is logged, the interrupt status is restored and the wait ends.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Unregistered after the wait, so later callbacks from the shared searcher no longer reach
        // this use case.
        searcher.removeListener(this);
    }

    /**
     * 加载之前缓存的设备.
     */
    private void loadOnlineDevices() {
        // Cleared even when no user is online, so terminals from an earlier run are never merged
        // into this one.
        syncedDevices.clear();
        if (!host.hasOnlineUser()) {
            return;
        }

        // 构造并通知设备列表.
        applyTerminals(host.getOnlineUser().getTerminals());

        // 刷新并通知最新的设备列表.
        refreshTask.run();
    }

    /**
     * 根据终端列表构造并通知设备列表.
     */
    private void applyTerminals(List<TerminalInfo> list) {
        // The whole rebuild happens under the Vector's lock, so a concurrent publish sees either
        // the old list or the new one.
        synchronized (syncedDevices) {
            syncedDevices.clear();

            for (TerminalInfo item: list) {

                // Null terminal entries are logged with the whole list and skipped.
                if (item == null) {
                    Logger.e("TEST", "item list: " + list);
                    continue;
                }

                // The empty name makes createDevice mark every terminal device as remote.
                DeviceInfo device = createDevice("", item.jsbh);

                // 有效性过滤.
                if (!isValidDevice(device)) {
                    continue;
                }

                // Only devices that pass the filter get the terminal's binding flag and
                // identifiers.
                device.isBinding = item.wasBinding();
                device.kpddm =  item.kpddm;
                device.nsrsbh = item.nsrsbh;
                syncedDevices.add(device);
            }
        }

        // 搜索结束后不再发送，结束时已经在finishSearch里进行了发送.
        if (isSearching()) {
            // Locks the same monitor as beginSearch and onFoundDevice, so foundDevices cannot
            // change while it is copied.
            synchronized (DeviceSearch.this) {
                publishFoundDevices();
            }
        }
    }

    /**
     * 根据扫描结果创建并初始化DeviceInfo.
     */
    private DeviceInfo createDevice(String name, String devId) {
        // Builds a descriptor string around the terminal id and lets DeviceInfo parse it; for
        // example, devId "A1" gives "TYPE:BWDR,DEVID:A1,SYSVERSION:,TECH:BROADCAST".
        DeviceInfo info = DeviceInfo.parseDeviceInfo(name, String.format("TYPE:BWDR,DEVID:%s,SYSVERSION:,TECH:BROADCAST", devId));
        // An empty name marks a remote device: connectType 1, with the host and path taken from
        // AppConfig.
        if (name.isEmpty()) {
            info.connectType = 1;
            info.host = AppConfig.DEVICE_REMOTE_HOST;
            info.path = AppConfig.DEVICE_REMOTE_PATH;
        }
        return info;
    }

    /**
     * 用于检查广播结果的有效性，返回true的有效性.
     */
    private boolean isValidDevice(DeviceInfo device) {
        if (device.id.isEmpty()) {
            return false;
        }

        // A device with a non-empty id is kept only if its model starts with "CT".
        return device.model.startsWith("CT");
    }

    // 刷新在线用户的设备列表.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // 未持有用户信息时，不进行设备列表获取.
            if (!host.hasOnlineUser()) {
                // The refresh checks again for an online user, so it can be run without the
                // caller's check.
                return;
            }

            // 刷新用户绑定的设备列表.
            UserInfo user = host.getOnlineUser();
            // The terminals are read after refreshDeviceList, from the same UserInfo object that
            // was just refreshed.
            host.refreshDeviceList(user);

            // 再次构造、通知设备列表.
            applyTerminals(user.getTerminals());
        }
    };

    @Override
    public void onCancel() {
        stopSearch();
    }

    //region 自定义搜索接口函数
    private void startSearch() {
        searcher.start();
    }

    /**
     * At most one probe is tracked; starting a new one first flags the previous one to stop.
     */
    private TargetProbe probeTask = null;

    private void startTargetProbe(DeviceInfo target) {
        if (probeTask != null) {
            // stop only clears the flag, so the old thread finishes its current query or its
            // 2-second sleep before it exits.
            probeTask.stop();
        }

        // 持续请求直到找到目标设备.
        probeTask = new TargetProbe(target);
        // Runs on its own thread, so doRun goes on to its wait loop at once.
        new Thread(probeTask).start();
    }

    private void stopTargetProbe() {
        if (probeTask != null) {
            probeTask.stop();
        }
    }

    @Override
    public void onSearchBegin() {
        beginSearch();
    }

    private void beginSearch() {
        synchronized (this) {
            // A second begin, whether from the searcher or from a probe, is ignored within a run.
            if (started) {
                return;
            }

            // 第一次查找，需要恰当的提示操作
            foundDevices.clear();
            getUseCaseCallback().onSuccess(new SearchEvent(EV_START, null));

            publishFoundDevices();
            started = true;
        }
    }

    /**
     * Unlike publishFoundDevices, this sends END even when the combined list is empty.
     */
    private void finishSearch() {
        List<DeviceInfo> searchResult = new ArrayList<>();
        searchResult.addAll(foundDevices);
        searchResult.addAll(syncedDevices);

        getUseCaseCallback().onSuccess(new SearchEvent(EV_END, searchResult));
    }

    @Override
    public void onFoundDevice(DeviceInfo device) {
        synchronized (this) {
            // Each call appends without checking for duplicates, then republishes the full
            // combined list.
            foundDevices.add(device);

            // 尝试发送数据.
            publishFoundDevices();
        }
    }

    private void publishFoundDevices() {
        // A fresh list is built on each call, with scan hits first and terminals after, so every
        // event holds its own snapshot.
        List<DeviceInfo> searchResult = new ArrayList<>();
        searchResult.addAll(foundDevices);
        searchResult.addAll(syncedDevices);

        // 未发现新设备时，不进行通知.
        if (searchResult.isEmpty()) {
            return ;
        }

        // 持续发送数据，由UI层决定展示与否.
        getUseCaseCallback().onSuccess(new SearchEvent(EV_FOUND, searchResult));
    }

    @Override
    public void onSearchEnded() {
        // The searcher's end callback produces the END event.
        finishSearch();
    }

    /**
     * Request Value object.
     */
    public static final class SearchRequest implements UseCase.RequestValues {
        public final int searchMode;
        public final DeviceInfo target;

        public SearchRequest(int mode) {
            searchMode = mode;
            target = null;
        }

        /**
         *
         * @param device: 需要额外重复连接的设备. (例如: 远程访问的目标需要持续请求保证出现状态)
         */
        public SearchRequest(DeviceInfo device) {
            // The target is copied; a remote device selects SEARCH_REMOTE_DEVICE, and any other
            // device selects SEARCH_TARGET, which doRun sends to the searcher.
            target = device.copy();
            if (device.isRemoteDevice()) {
                searchMode = SEARCH_REMOTE_DEVICE;
            }
            else {
                searchMode = SEARCH_TARGET;
            }
        }
    }

    public static final class SearchEvent implements UseCase.ResponseValues {
        public final int event;
        public final List<DeviceInfo> deviceList;

        /**
         * deviceList is null for EV_START.
         */
        public SearchEvent(int event, List<DeviceInfo> devices) {
            this.event = event;
            this.deviceList = devices;
        }
    }
    //endregion

    //region 指定请求对象
    /**
     * 用于请求指定的对象.
     */
    private class TargetProbe implements Runnable {

        private final DeviceInfo target;
        private final TaxDevice connector;
        /**
         * volatile, so a stop() from another thread is seen by the probe loop and by queryDevice.
         */
        private volatile boolean running = false;

        public TargetProbe(DeviceInfo device) {
            target = device.copy();
            running = true;

            // Each probe opens its own TaxDeviceHost with null settings, aimed at the device and
            // profiled by the target's id.
            connector = new TaxDeviceHost(null);
            connector.setDeviceHost(device);
            connector.setProfiler(BaseAppContext.getInstance().createTaxDeviceProfiler(target.id));
        }

        public boolean isRunning() {
            return running;
        }

        public void stop() { running = false; }

        @Override
        public void run() {
            long beginTime = System.currentTimeMillis();
            // With 2-second sleeps, an 8-second window gives about four connection attempts, at
            // roughly 0, 2, 4 and 6 seconds when each connect returns quickly.
            long deadline = beginTime + 8000;

            if (!running) {
                return;
            }

            // 模拟开始/结束的事件
            probing = true;
            // Sends the START that the searcher would otherwise send in this mode.
            beginSearch();

            // test the status, or retry it.
            while (running && System.currentTimeMillis() < deadline ) {
                queryDevice();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current sleep short; the loop keeps running until
                    // the deadline or stop().
                    e.printStackTrace();
                }
            }

            // 模拟结束
            if (running) {
                // END is sent only when the window ran out without stop(), so a cancelled probe
                // sends none.
                finishSearch();
            }

            running = false;
        }

        public void queryDevice() {
            Response<TaxDeviceIds> connected = connector.connect();

            // stop() may arrive during the blocking connect, and a result that returns after that
            // is dropped.
            if (!running) {
                // can be stopped while calling.
                return ;
            }

            if (connected.error.isOK()) {
                // 连接设备正常，该设备将成为候选列表中的目标设备.
                onFoundDevice(target);
            }
        }
    }
    //endregion
}
