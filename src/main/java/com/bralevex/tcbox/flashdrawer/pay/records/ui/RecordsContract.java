package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * Pairs the records view with its presenter; the view receives it through setPresenter.
 */
public class RecordsContract{

    interface RecordsView extends BaseView<RecordsPresenter> {
        void onFail();

        void onSuccess();
    }

    interface Presenter extends BasePresenter{

    }

}
