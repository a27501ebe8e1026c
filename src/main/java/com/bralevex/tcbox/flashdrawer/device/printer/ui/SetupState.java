/*
 * Defines the shared selection state of the device setup flow: the chosen device, access point and
 * network configuration, plus the last setup step as an int.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.NetworkConfig;

public interface SetupState {
    DeviceInfo getSelectedDevice();

    void setSelectedDevice(DeviceInfo selectedDevice);

    ApInfo getSelectedAp();

    void setSelectedAp(ApInfo selectedAp);

    NetworkConfig getSelectedNetwork();

    void setSelectedNetwork(NetworkConfig selectedNetwork);

    void setLastSetupState(int state);

    int getLastSetupState();
}
