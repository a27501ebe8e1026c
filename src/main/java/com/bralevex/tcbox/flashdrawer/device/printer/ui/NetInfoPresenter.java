/*
 * Fills a network-info screen from two independent use cases, one for the network and IP
 * configuration and one for service connection status. Both results, whether success or error, are
 * merged into the one GroupedItems field, keyed by group, and the whole set is pushed to the view
 * again after each change. start() launches the queries and then puts up "querying" placeholder
 * groups under the same keys the results use. Results write into whichever GroupedItems instance
 * the field holds when they arrive.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApSettings;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceInfoQuery;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.NetworkQuery;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;
import com.bralevex.tcbox.flashdrawer.widget.model.HintItem;
import com.bralevex.tcbox.taxdevice.model.NetworkStatus;

import static com.google.common.base.Preconditions.checkNotNull;

public class NetInfoPresenter implements NetInfoContract.Presenter {
    private final UseCaseRegistry executor;
    private final NetInfoContract.View2 view;
    /**
     * Shared by every callback and rebuilt by refreshNetworkInfo; each group carries a string key
     * plus a number: netType 1, ipConfig 2, netStatus 3.
     */
    private GroupedItems networkInfo = new GroupedItems();

    public NetInfoPresenter(@NonNull UseCaseRegistry executor, @NonNull NetInfoContract.View2 view) {
        this.executor = checkNotNull(executor);
        this.view = checkNotNull(view);
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // The queries are launched before the placeholders are built, and the callbacks read the
        // field only when they run, so they write into the fresh placeholder model rather than the
        // one that existed at launch.
        queryNetworkInfo();

        refreshNetworkInfo();
    }

    //<editor-fold desc="Network Info">
    void refreshNetworkInfo() {
        // Starts from an empty model, so any groups from an earlier visit, such as ipConfig, are
        // gone until a new result arrives.
        networkInfo = new GroupedItems();

        GroupedItems.Group netTypeGroup = new GroupedItems.Group("netType", 1);
        netTypeGroup.add(new HintItem("网络信息", "正在查询..."));
        networkInfo.putGroup(netTypeGroup);

        GroupedItems.Group netStatusGroup = new GroupedItems.Group("netStatus", 3);
        netStatusGroup.add(new HintItem("服务网络状态", "正在查询..."));
        networkInfo.putGroup(netStatusGroup);

        view.showNetworkInfo(networkInfo);
    }

    @Override
    public void queryNetworkInfo() {
        executor.execute(
                new NetworkQuery.NetworkRequest(),
                new UseCase.UseCaseCallback<NetworkQuery.NetworkResponse>() {
                    @Override
                    public void onSuccess(NetworkQuery.NetworkResponse response) {
                        if (!view.isActive()) { return; }
                        view.showNetworkInfo(buildNetworkGroup(response.networkConfig));
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }

                        // On failure the netType group is replaced by one row holding the error
                        // text, under the same key and number as the placeholder.
                        GroupedItems.Group netTypeGroup = new GroupedItems.Group("netType", 1);
                        netTypeGroup.add(new PropertyItem("网络信息", error));
                        networkInfo.putGroup(netTypeGroup);

                        view.showNetworkInfo(networkInfo);
                    }
                }
        );

        // Runs alongside the network query; neither waits for the other, and either may finish
        // first.
        executor.execute(
                new DeviceInfoQuery.DeviceInfoRequest(),
                new UseCase.UseCaseCallback<DeviceInfoQuery.DeviceInfoResponse>() {
                    @Override
                    public void onSuccess(DeviceInfoQuery.DeviceInfoResponse response) {
                        if (!view.isActive()) { return; }
                        view.showNetworkInfo(buildStatusGroup(response.info));
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!view.isActive()) { return; }
                        // On failure the status placeholder is replaced by a single row with the
                        // error text.
                        GroupedItems.Group netStatusGroup = new GroupedItems.Group("netStatus", 3);
                        netStatusGroup.add(new PropertyItem("服务网络状态", error));
                        networkInfo.putGroup(netStatusGroup);

                        view.showNetworkInfo(networkInfo);
                    }
                }
        );
    }
    

    @Override
    public void cancelAction() {
        // Only the NetworkQuery use case is cancelled; a DeviceInfoQuery already in flight still
        // completes and relies on the isActive check.
        executor.cancel(NetworkQuery.class);
    }

    private GroupedItems buildNetworkGroup(NetworkConfig netConfig) {
        GroupedItems.Group netTypeGroup = new GroupedItems.Group("netType", 1);
        netTypeGroup.add(new PropertyItem("网络类型", netConfig.getTypeName()));

        // For an unknown network type only the type row is stored, and no IP group is added.
        if (netConfig.isUnknownType()) {
            networkInfo.putGroup(netTypeGroup);
            return networkInfo;
        }

        // Type 1 adds the Wi-Fi rows: SSID, security and strength; for example, a strength name of
        // "Strong" with speed 72 gives "Strong (72Mbps)", and %d requires getSpeed() to return an
        // integer type.
        if (netConfig.getType() == 1) {
            WifiApSettings wifiSettings = netConfig.getAp();
            netTypeGroup.add(new PropertyItem("网络名称", wifiSettings.getSsid()));
            netTypeGroup.add(new PropertyItem("安全", wifiSettings.getPskTypeName()));
            netTypeGroup.add(new PropertyItem("信号强度", String.format("%s (%dMbps)", wifiSettings.getStrengthName(), wifiSettings.getSpeed())));

            networkInfo.putGroup(netTypeGroup);
        }

        networkInfo.putGroup(netTypeGroup);

        // IP details are added for every known type, using the prefix length converted to a
        // netmask string by IpConfigPresenter.
        GroupedItems.Group ipConfigGroup = new GroupedItems.Group("ipConfig", 2);
        IpConfig ipConfig = netConfig.getIp();
        ipConfigGroup.add(new PropertyItem("IP分配", ipConfig.isStaticAssign() ? "静态" : "DHCP"));
        ipConfigGroup.add(new PropertyItem("IP地址", ipConfig.addr));
        ipConfigGroup.add(new PropertyItem("子网掩码", IpConfigPresenter.prefixLengthToNetMask(ipConfig.prefixLength)));
        ipConfigGroup.add(new PropertyItem("路由器", ipConfig.gateway));
        ipConfigGroup.add(new PropertyItem("主DNS", ipConfig.dns1));
        ipConfigGroup.add(new PropertyItem("辅DNS", ipConfig.dns2));
        // The MAC row appears only when the address string is non-empty; mac must not be null
        // here.
        if (!ipConfig.mac.isEmpty()) {
            ipConfigGroup.add(new PropertyItem("MAC地址", ipConfig.mac));
        }

        networkInfo.putGroup(ipConfigGroup);

        return networkInfo;
    }

    private GroupedItems buildStatusGroup(NetworkStatus status) {
        // Two rows, one per service status string, replace the netStatus placeholder.
        GroupedItems.Group netStatusGroup = new GroupedItems.Group("netStatus", 3);
        netStatusGroup.add(new PropertyItem("物联网套件", status.getMqttStatus()));
        netStatusGroup.add(new PropertyItem("云票中心", status.getPlatformStatus()));

        networkInfo.putGroup(netStatusGroup);

        return networkInfo;
    }
    //</editor-fold>
}
