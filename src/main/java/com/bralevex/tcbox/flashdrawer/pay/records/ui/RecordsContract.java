/*
 * Pairs the records screen with its presenter. The view receives either the order list or a
 * failure message, and Presenter adds nothing to BasePresenter.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public class RecordsContract{

    interface RecordsView extends BaseView<RecordsPresenter> {
        void onFail(String message);

        void onSuccess(List<OrderResult> orders);
    }

    interface Presenter extends BasePresenter{

    }

}
