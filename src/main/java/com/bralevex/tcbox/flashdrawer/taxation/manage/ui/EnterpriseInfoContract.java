/*
 * Pairs the enterprise information screen with its presenter. The view asks the presenter to load,
 * save or cancel loading, and the presenter reports back through the three show methods after
 * checking isActive.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public class EnterpriseInfoContract {

    interface Presenter extends BasePresenter {
        void queryEnterpriseInfo();

        void saveEnterpriseInfo(EnterpriseInfo enterpriseInfo);

        void cancelQueryEnterpriseInfo();
    }

    interface View2 extends BaseView<Presenter> {
        @Override
        boolean isActive();

        void showEnterpriseInfo(EnterpriseInfo enterpriseInfo);

        void showQueryEnterpriseInfoFailed(String msg);

        void showSaverResponseInfo(String msg);
    }
}
