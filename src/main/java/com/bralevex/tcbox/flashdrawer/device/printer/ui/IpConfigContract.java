/*
 * Pairs the static IP page's view, which displays an IpConfig, with a presenter that accepts the
 * IpConfig the user entered.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface IpConfigContract {

    interface IpConfigView extends BaseView<IpConfigPresenter> {

        void showIpConfig(IpConfig config);
    }

    interface IpConfigPresenter extends BasePresenter {

        void setIpConfig(IpConfig config);
    }
}
