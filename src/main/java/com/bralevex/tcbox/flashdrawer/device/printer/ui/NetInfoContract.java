/*
 * Pairs the network-info presenter, which queries and cancels, with its view, which shows a
 * grouped property list or a query failure.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public final class NetInfoContract {

    interface Presenter extends BasePresenter {
        void queryNetworkInfo();
        void cancelAction();
    }


    interface View2 extends BaseView<Presenter> {
        void showNetworkInfo(GroupedItems networkInfo);

        void showQueryFailed();
    }
}
