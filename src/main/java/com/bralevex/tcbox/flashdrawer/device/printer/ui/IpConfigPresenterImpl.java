/*
 * Bridges the IP form and the shared SetupState. start resets the last setup state and shows
 * either the stored network's IP settings or defaults, and setIpConfig stores the entered IP as a
 * new network config.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;

public class IpConfigPresenterImpl implements IpConfigContract.IpConfigPresenter {

    private final IpConfigContract.IpConfigView view;
    private final UseCaseRegistry useCaseHub;
    private final SetupState selection;


    public IpConfigPresenterImpl(@NonNull UseCaseRegistry hub,
                                 @NonNull IpConfigContract.IpConfigView view,
                                 @NonNull SetupState selection) {

        this.useCaseHub = Preconditions.checkNotNull(hub);
        this.view = Preconditions.checkNotNull(view);
        // Registers itself with the view, so the caller need not keep a reference to this
        // presenter.
        this.view.setPresenter(this);
        this.selection = Preconditions.checkNotNull(selection);
    }


    @Override
    public void setIpConfig(IpConfig config) {
        // A fresh NetworkConfig is built on each call and replaces any earlier selection in the
        // shared state.
        NetworkConfig netCfg = new NetworkConfig();
        netCfg.setType(2);
        netCfg.setIp(config);

        this.selection.setSelectedNetwork(netCfg);
    }


    @Override
    public void start() {
        //重置上次配置状态
        selection.setLastSetupState(-1);

        NetworkConfig netConfig = selection.getSelectedNetwork();
        if (netConfig == null) {
            netConfig = new NetworkConfig();
            //DEFAULT
            netConfig.getIp().setPrefixLength(24);
            netConfig.getIp().setDns1("8.8.8.8");
            netConfig.getIp().setDns2("8.8.4.4");
        }

        this.view.showIpConfig(netConfig.getIp());
    }

}
