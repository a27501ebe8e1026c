package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * Defines how the wizard's enterprise-info pages talk to their presenter. The view receives the
 * loaded info, save and query results, and device-binding results. The presenter loads and saves
 * the info, reports whether a binding step follows a save, and can cancel the pending query or
 * save.
 */
interface EnterpriseInfoContract {
    interface View2 extends BaseView<Presenter> {
        void showEnterpriseInfo(EnterpriseInfo info);

        void showSaveSuccess(String message);

        void showSaveFailed(String message);

        void showQueryFailed(String message);

        void showBindDeviceSuccess();

        void showBindDeviceFailed();

    }

    interface Presenter extends BasePresenter {
        void queryEnterpriseInfo();

        void saveEnterpriseInfo(EnterpriseInfo info);

        /**
         * DrawerInfoFragment uses the result after a save: false means nothing more follows and
         * the page closes.
         */
        boolean checkBindDevices();

        void cancelQueryEnterpriseInfo();

        void cancelSaveEnterpriseInfo();
    }
}
