/*
 * Defines the view and presenter pair for the tax device parameters page. The view is told about
 * the sksbbh lookup, the parameter query, save outcomes and progress text. The presenter offers
 * the matching query and save calls, each with a cancel.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

interface TaxDeviceParamsContract {

    interface View2 extends BaseView<Presenter> {

        void showSksbbh(String sksbbh);
        void showQuerySksbbhFailed(String message);
        void showQueryParamsSuccess();
        void showQueryParamsFailed(String message);
        void showTaxDeviceParams(TaxDiskParams params);
        void showSaveSuccess(String message);
        void showSaveFailed(String message);
        void showApplyZcInfo(String message);

        /**
         * Sets a one-shot flag; the fragment offers the reconfigure dialog once a sksbbh has been
         * found and then clears the flag.
         */
        void setShowReconfig(boolean showReconfig);
    }

    interface Presenter extends BasePresenter {

        void cancelQueryDeviceParams();

        void cancelQuerySksbbh();

        void cancelSaveTaxDeviceParams();

        void querySksbbh();

        void queryTaxDeviceParams();

        void saveTaxDeviceParams(TaxDiskParams params);
    }
}
