/*
 * Pairs the record detail view with its presenter: RecordDetailPresenter calls update, onFail and
 * onSuccess on View2 as its use cases report back.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.ui;

import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface RecordDetailContract {

    interface View2 extends BaseView<RecordDetailPresenter> {

        void update(OrderResult data);

        void onFail(String err);

        void onSuccess();
    }

    interface Presenter extends BasePresenter {


    }
}
