/*
 * Defines the two sides of the diagnose screen: a view that renders item lists and finished or
 * error states, and a presenter that starts, stops and uploads a diagnosis.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.ui;

import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import me.drakeet.multitype.Items;

/**
 * 设备诊断界面辅助接口
 *
 */
public interface DiagnoseContract {

    interface DiagnoseView extends BaseView<DiagnosePresenter> {

        void updateDiagnoseInfo(Items items);

        void diagnoseError(Error error);

        void diagnoseFinished();
    }

    interface DiagnosePresenter extends BasePresenter {

        void startDiagnose();

        void stopDiagnose();

        void uploadDiagnoseResult();
    }
}
