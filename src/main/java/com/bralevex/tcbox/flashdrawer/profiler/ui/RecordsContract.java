/*
 * Contract for the page of the selected device. The presenter tells the view which device is
 * selected and, on request, clears that device's records. It reports clearing, failure or success
 * back to the view.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * 协议
 *
 */

public interface RecordsContract {

    interface View2 extends BaseView<Presenter> {
        void setSelectedDevice(String deviceId);

        /* ---------- 请求处理 ---------- */
        void showClearing();

        void showClearFailed(ErrorInfo errInfo);

        void showClearSuccess();
    }

    interface Presenter extends BasePresenter{
        /* ---------- 请求处理 ---------- */
        void clearRecords();

        void cancelAction();
    }

}
