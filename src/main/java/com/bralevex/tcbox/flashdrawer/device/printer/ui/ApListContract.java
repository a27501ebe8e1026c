/*
 * Pairs a view and a presenter for the list of scanned Wi-Fi access points: the presenter rescans
 * on request and records the chosen AP together with an IP config, and the view shows the rescan
 * screen, the list and the current choice.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

//网络设备 AP热点列表显示与切换热点功能
public interface ApListContract {

    interface ApListView extends BaseView<ApListPresenter> {

        //显示重新扫描热点界面
        void showScanAp();

        //显示扫描列表
        void showApList(List<ApInfo> apList);

        //显示当前选择的网络
        void showSelectedAp(ApInfo selectedAp, IpConfig targetIp);

        //隐藏重新扫描热点界面
        void hideScanAp();

        boolean isActive();
    }

    interface ApListPresenter extends BasePresenter {

        void refreshApList();

        void setSelectedAp(ApInfo ap, IpConfig ipConfig);
    }


}
