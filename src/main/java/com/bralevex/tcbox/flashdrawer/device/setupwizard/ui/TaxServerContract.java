/*
 * Declares the view and presenter pair for the tax server parameters step. The presenter saves
 * params, queries an address list and tests a connection. It answers through the view's show
 * methods, with a separate method for each success and each failure.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

interface TaxServerContract {

    interface TaxServerView extends BaseView<TaxServerPresenter> {

        void showTaxServerParams(TaxServerParams taxServerParams);

        void showSaveSuccess(String message);

        void showSaveFailed(String message);

        //  CB地址列表信息
        void showServerParams(List<AddressInfo> serverParams);

        /**
         * Receives the text that TaxServerParamsPresenter has already formatted through ErrorInfo.
         */
        void showServerFailed(String message);

        //  服务器地址连接测试
        void showServerConnectResult(boolean state, String msg);

    }

    interface TaxServerPresenter extends BasePresenter {

        //  保存税控设备服务器参数
        void saveTaxServerParams(TaxServerParams serverParams);

        //  取消保存动作
        void cancelTaxServerParams();

        //  查询服务器列表
        void doQueryDzxInfos();

        //  服务器连接测试
        void doTestServerConnect(TaxServerParams serverParams, TaxDiskParams deviceParams);

        //  取消服务器连接测试
        void cancelTestCbDz();

    }
}
