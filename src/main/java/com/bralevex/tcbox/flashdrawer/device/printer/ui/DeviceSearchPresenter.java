/*
 * Runs a device search through the use-case registry and turns its events into the view's device
 * list and user-device state. Search events 0, 1 and 2 mark the start, a batch of found devices
 * and the end. Batches are merged into a set, the preferred device from TaxDeviceSettings is
 * picked out of it and connected, and the remaining devices are sorted for display. If the search
 * ends or fails without the preferred device, the tax host's device is connected when that host is
 * connected, otherwise the view gets state 3. connectDevice lets one connection run at a time, and
 * stop blocks further connects and cancels the search, connect and Wi-Fi AP tasks.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceSearch;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.WifiApCheck;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.google.common.base.Preconditions.checkNotNull;

public class DeviceSearchPresenter implements DevicePrinterContract.Presenter {

    /**
     * Runs the search, connect and Wi-Fi AP use cases; stop cancels each of them by class.
     */
    private final UseCaseRegistry taskExecutor;
    /**
     * Every callback checks isActive before touching it, and the constructor registers this
     * presenter with it.
     */
    private final DevicePrinterContract.View2 view;
    private final WifiApConnector networkInfo;

    /**
     * Shared setup state: this presenter writes the user's selected device into it and fills in
     * the AP when it has none.
     */
    private final SetupState printerSelection;

    /**
     * connectingDevice is non-null only while a connect request is in flight and blocks other
     * connects. connectedDevice is the last device whose connect succeeded and is cleared on
     * failure.
     */
    private DeviceInfo connectingDevice = null, connectedDevice = null;
    /**
     * Preferred device matched during the current search; it is cleared when a search starts and
     * again when it ends, and it is kept out of the displayed list.
     */
    private DeviceInfo selectedDevice;
    /**
     * Set by stop and cleared by start; while true, connectDevice does nothing.
     */
    private boolean stopped = false;

    /**
     * Devices merged across the batches of one search, minus the selected device; access is
     * synchronized on this set.
     */
    private Set<DeviceInfo> foundDevices;
    /**
     * One list instance is cleared and refilled on every sort, and that same instance is handed to
     * the view each time.
     */
    private List<DeviceInfo> sortedDevices;

    // 远程设备排在前面，其余按型号排序
    private Comparator<DeviceInfo> deviceComparator = new Comparator<DeviceInfo>() {
        @Override
        public int compare(DeviceInfo deviceInfo, DeviceInfo t1) {
            // Example: [local "A", remote "C", remote "B"] sorts to B, C, A, because remote
            // devices come first and each group is ordered by model.
            if (deviceInfo.isRemoteDevice() && !t1.isRemoteDevice()) {
                return -1;
            } else if (!deviceInfo.isRemoteDevice() && t1.isRemoteDevice()) {
                return 1;
            } else {
                return deviceInfo.model.compareTo(t1.model);
            }
        }
    };

    public DeviceSearchPresenter(@NonNull UseCaseRegistry useCaseExecutor,
                                 @NonNull DevicePrinterContract.View2 view,
                                 @NonNull WifiApConnector networkInfo,
                                 @NonNull SetupState deviceSetup) {

        this.taskExecutor = checkNotNull(useCaseExecutor);
        this.view = checkNotNull(view);
        this.view.setPresenter(this);
        this.networkInfo = checkNotNull(networkInfo);
        this.printerSelection = checkNotNull(deviceSetup);

        foundDevices = new ArraySet<>();
        sortedDevices = new ArrayList<>();
    }

    @Override public void doSearchDevice() {
        doSearchDevice(false);
    }

    @Override public void scanLanDevice() {
        doSearchDevice(true);
    }

    /**
     * true selects an IP scan and false a normal search; results arrive through the callback as a
     * sequence of events.
     */
    public void doSearchDevice(boolean scanBonjour) {
        DeviceSearch.SearchRequest request = new DeviceSearch.SearchRequest(scanBonjour ? DeviceSearch.SEARCH_IP_SCAN : DeviceSearch.SEARCH_NORMAL);

        taskExecutor.execute(request, new UseCase.UseCaseCallback<DeviceSearch.SearchEvent>() {
            @Override
            public void onSuccess(DeviceSearch.SearchEvent searchEvent) {
                // While the view is inactive, events are dropped entirely, so no merge or
                // auto-connect happens for them either.
                if (!view.isActive()) return;

                switch (searchEvent.event) {
                    case 0:
                        // update view
                        view.showSearchDevice();

                        // reset selected devices
                        clearSelectedDevice();
                        break;
                    // A batch can run before the search ends, so the preferred device may be
                    // connected before the final list arrives.
                    case 1:
                        Logger.d("TEST", "found: " + searchEvent.deviceList.size());
                        // 发现新设备，加入列表，并尝试自动连接到默认设备
                        List<DeviceInfo> tempList = mergeFoundDevices(searchEvent.deviceList);
                        showDeviceList2(tempList);
                        break;
                    // finishSearch rebuilds the set from this final list instead of adding to the
                    // earlier batches.
                    case 2:
                        Logger.d("TEST", "End found: " + searchEvent.deviceList.size());
                        List<DeviceInfo> devList = finishSearch(searchEvent.deviceList);
                        showDeviceList2(devList);
                        view.hideSearchDevice();
                        break;
                }
            }

            @Override public void onError(int errorCode, String error) {
                Logger.d("TEST", "search failed: " + error + ", " + errorCode);
                if (!view.isActive()) return;

                // Without the preferred device, fall back to the tax host's device or show state 3.
                if (selectedDevice == null) {
                    TaxDevice taxDevice = BaseAppContext.getInstance().getTaxHost();
                    if (taxDevice.isConnected()) {
                        connectDevice(taxDevice.getDeviceInfo());
                    } else {
                        view.updateUserDeviceState(3);
                    }
                }
                view.hideSearchDevice();
            }
        });
    }

    private void showDeviceList2(List<DeviceInfo> searchDevices) {
        if(!view.isActive()) return;
        view.showDeviceList(searchDevices);
    }

    private void clearSelectedDevice() {
        selectedDevice = null;
    }

    /**
     * The parameter hides the field, which is reached as this.foundDevices. Example: with
     * preferred P, the batch [A, P] gives the set {A, P}, selects and connects P, removes it, and
     * returns [A].
     */
    private List<DeviceInfo> mergeFoundDevices(List<DeviceInfo> foundDevices) {
        DeviceInfo preferredDevice = TaxDeviceSettings.getInstance().getDeviceInfo();

        synchronized (this.foundDevices) {
            this.foundDevices.addAll(foundDevices);

            // Connect to preferred device
            if (selectedDevice == null) {
                // Matching runs against the whole merged set, so the preferred device can be found
                // in any batch.
                selectedDevice = findMatchingDevice(this.foundDevices, preferredDevice);
                if (selectedDevice != null) {
                    connectDevice(selectedDevice);
                }
            }

            // Later batches may add the selected device again; this keeps it out of the list every
            // time.
            if (selectedDevice != null) {
                this.foundDevices.remove(selectedDevice);
            }
        }

        return sortedDeviceList();
    }

    /**
     * Starting over from an empty set means the end event's list replaces the batches. The merge
     * may call connectDevice for the same preferred device again: that call does nothing while the
     * first connect is still in flight; after it has finished, a new request starts without state
     * 2.
     */
    private List<DeviceInfo> finishSearch(List<DeviceInfo> foundDevices) {
        this.foundDevices.clear();
        selectedDevice = null;

        List<DeviceInfo> availableDevices = mergeFoundDevices(foundDevices);

        // 未找到首选设备时，若税控主机已连接则连接其设备，否则显示断开状态
        TaxDevice taxDevice = BaseAppContext.getInstance().getTaxHost();
        if (selectedDevice == null) {
            if (taxDevice.isConnected()) {
                connectDevice(taxDevice.getDeviceInfo());
            } else {
                if (view.isActive()) {
                    view.updateUserDeviceState(3);
                }
            }
        }

        return availableDevices;
    }

    /**
     * Returns the set's own instance equal to the reference, or null when the reference is null or
     * nothing matches.
     */
    private DeviceInfo findMatchingDevice(Set<DeviceInfo> devices, DeviceInfo reference) {
        if (reference == null) return null;
        for (DeviceInfo dev : devices) {
            if (reference.equals(dev)) {
                return dev;
            }
        }
        return null;
    }

    private void connectDevice(DeviceInfo device) {

        if(stopped) {
            // Presenter has stopped.
            return;
        }

        // A second target while one is connecting is dropped, not queued.
        if (device == null || connectingDevice != null) {
            Logger.d("TEST", "repeat connect: " + connectingDevice);
            return;
        }

        if (view.isActive() && !device.equals(connectedDevice)) {  // 当连接的设备发生变化时，才更新状态
            view.updateUserDeviceState(2);
        }
        // Set before the request starts, so connect calls made before a callback arrives are
        // refused.
        connectingDevice = device;
        ConnectDeviceUseCase.ConnectRequest connectRequest = new ConnectDeviceUseCase.ConnectRequest(device);
        taskExecutor.execute(connectRequest, new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
            @Override
            public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {
                Logger.d("TEST", "connect success: " + response.device);
                // The device recorded is the one that was requested, not response.device.
                connectedDevice = connectingDevice;
                connectingDevice = null;

                if(!view.isActive()) return;

                view.updateUserDeviceState(4);
                view.showUseDevice(connectedDevice);
            }

            @Override
            public void onError(int errorCode, String error) {
                Logger.d("TEST", "connect failed: " + error + ", " + errorCode);
                Logger.d("TEST", "connect failed: " + connectingDevice);
                // Both fields are cleared, so a later connect to the same device shows state 2
                // again.
                connectedDevice = connectingDevice = null;

                if(!view.isActive()) return;

                view.updateUserDeviceState(3);
            }
        });
    }

    private List<DeviceInfo> sortedDeviceList() {
        synchronized (sortedDevices) {
            sortedDevices.clear();
            sortedDevices.addAll(foundDevices);
            Collections.sort(sortedDevices, deviceComparator);
        }
        return sortedDevices;
    }

    /**
     * Only the shared setup state changes; the search's own selectedDevice is separate.
     */
    @Override public void setSelectedDevice(DeviceInfo device) {
        printerSelection.setSelectedDevice(device);
    }

    /**
     * Stored device settings are reset before the connect. This connect bypasses the
     * connectingDevice and stopped checks, and its result is reported only through the success and
     * failure views.
     */
    public void manualConnectDevice(String selectedDeviceName, String deviceId) {
        TaxDeviceSettings.getInstance().resetSettings();

        DeviceInfo connectedDevice = buildManualDevice(selectedDeviceName, deviceId);

        taskExecutor.execute(new ConnectDeviceUseCase.ConnectRequest(connectedDevice),
                new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
                    @Override public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) {

                        if(!view.isActive()) return;

                        view.showConnectDeviceSuccess();
                    }

                    @Override public void onError(int errorCode, String error) {
                        if(!view.isActive()) return;

                        view.showConnectDeviceFailed(error);
                    }
                });
    }

    /**
     * Wraps the id in a fixed descriptor string and parses it together with the name. An empty
     * name means a remote device on the configured host and path; the name must not be null.
     */
    private DeviceInfo buildManualDevice(String selectedDeviceName, String deviceId) {

        String deviceDBDEVID = String.format("TYPE:BWDR,DEVID:%s,SYSVERSION:v1.8.2,TECH:BROADCAST", deviceId);

        DeviceInfo connectedDevice = DeviceInfo.parseDeviceInfo(selectedDeviceName, deviceDBDEVID);

        if (selectedDeviceName.isEmpty()) {
            connectedDevice.connectType = 1;
            connectedDevice.host = AppConfig.DEVICE_REMOTE_HOST;
            connectedDevice.path = AppConfig.DEVICE_REMOTE_PATH;
        }
        return connectedDevice;
    }

    @Override public void stop() {
        // The flag is set before cancelling, so later calls to connectDevice return early.
        stopped = true;
        taskExecutor.cancel(ConnectDeviceUseCase.class);
        taskExecutor.cancel(DeviceSearch.class);
        taskExecutor.cancel(WifiApCheck.class);
    }

    /**
     * Any exception is printed and swallowed, so a failure in one step skips the steps after it.
     */
    @Override public void start() {
        try {
            stopped = false;

            loadSelectedAp();

            // 展示已设置的设备
            view.showUseDevice(BaseAppContext.getInstance().getDeviceInfo());
            view.updateUserDeviceState(1);
            doSearchDevice();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing if the setup state already has an AP. On error the AP stays null and the next
     * start tries again; this check runs alongside the search.
     */
    private void loadSelectedAp() {
        if (printerSelection.getSelectedAp() != null) return;

        WifiApCheck.WifiApRequest wifiRequest = new WifiApCheck.WifiApRequest(this.networkInfo);
        taskExecutor.execute(wifiRequest, new UseCase.UseCaseCallback<WifiApCheck.WifiApResponse>() {
            @Override public void onSuccess(WifiApCheck.WifiApResponse response) {
                printerSelection.setSelectedAp(response.apInfo);
            }

            @Override public void onError(int errorCode, String error) {
            }
        });
    }
}
