/*
 * Holds the setup flow's shared selections (device, network config, last setup state and access
 * point) in plain fields, so every presenter given the same instance sees the others' writes.
 * Setters store the given reference without checks; unset objects read as null, and lastSetupState
 * starts at 0.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.NetworkConfig;

//保存与页面无关的状态数据，以供页面共享数据之用
public final class SelectionStateImpl implements SetupState {

    //当前选择的设备
    private DeviceInfo selectedDevice;

    //网络配置
    private NetworkConfig selectedNetwork;

    //上一次配置状态
    private int lastSetupState;

    //选择的 AP
    private ApInfo selectedAp;


    @Override
    public void setSelectedDevice(DeviceInfo device) {
        selectedDevice = device;
    }

    @Override
    public DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void setSelectedNetwork(NetworkConfig network) {
        selectedNetwork = network;
    }

    @Override
    public NetworkConfig getSelectedNetwork() {
        return selectedNetwork;
    }

    @Override
    public void setLastSetupState(int lastSetupState) {
        this.lastSetupState = lastSetupState;
    }

    @Override
    public int getLastSetupState() {
        return lastSetupState;
    }

    @Override
    public void setSelectedAp(ApInfo ap) {
        this.selectedAp = ap;
    }

    @Override
    public ApInfo getSelectedAp() {
        return selectedAp;
    }

}
