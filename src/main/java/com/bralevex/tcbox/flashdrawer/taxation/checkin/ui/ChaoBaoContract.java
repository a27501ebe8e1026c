/*
 * Declares the two sides of the page's presenter–view pair: the view asks the presenter to query,
 * run or cancel the operations and to manage the BspKl value, and the presenter reports results,
 * failures, progress and button states back through View2.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class ChaoBaoContract {

    interface Presenter extends BasePresenter {
        void queryJkSj();

        void chaoBaoSj();

        void fanXieJkSj();

        void cancelAction();

        /**
         * Checked before each run so the view can prompt with showEnterBspKl first.
         */
        boolean hasBspKl();

        void setBspKl(String bspKl);

        boolean hasBsp();
    }

    public interface View2 extends BaseView<Presenter> {

        void updateChaoBaoInfo(List<ChaoBaoItem> items);

        void queryJkSjFailed(ErrorInfo errorInfo);

        void queryJkSjFinished();

        void chaoBaoSjFailed(ErrorInfo errorInfo);

        void chaoBaoFinished(boolean success);

        void fanXieJkSjFailed(ErrorInfo errorInfo);

        void fanXieFinished(boolean success);

        void enableChaoBao(boolean enable);

        void enableFanXie(boolean enable);

        void showEnterBspKl();

        void updateChaoBaoState(int state, String message);

        void updateFanXieState(int state, String message);
    }

}
