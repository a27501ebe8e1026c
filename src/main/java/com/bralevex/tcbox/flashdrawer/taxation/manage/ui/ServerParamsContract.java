/*
 * Contract between the server-parameter page and its presenter. The presenter loads, saves and
 * tests TaxServerParams and fetches a list of AddressInfo entries. The view shows each result or
 * its failure message.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public interface ServerParamsContract {

    interface ServerParamsView extends BaseView<ServerParamsPresenter> {

        void showTaxServerParams(TaxServerParams taxServerParams);

        void showSaveSuccess(String message);

        void showSaveFailed(String message);

        void showServerParams(List<AddressInfo> gpInfoList);

        void showServerFailed(String message);

        void showServerConnectResult(boolean result, String message);
    }

    interface ServerParamsPresenter extends BasePresenter {

        void saveTaxServerParams(TaxServerParams serverParams);

        void cancelTaxServerParams();

        void doQueryDzxInfos();

        /**
         * Takes both parameter sets for a connection test. The outcome comes back through
         * showServerConnectResult as a success flag plus a message.
         */
        void doTestServerConnect(TaxServerParams serverParams, TaxDiskParams diskParams);

        void cancelTestCbDz();

        void queryServerParam();
    }
}
