/*
 * Declares the view and presenter pair for clearing parameters, where the presenter exposes
 * clearParam and checkDate and View2 reports messages and success.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public interface ClearParamContract {
    interface View2 extends BaseView<Presenter> {
        void showMessage(String info);

        void clearParamSuccess(String info);
    }

    interface Presenter extends BasePresenter {
        void clearParam();

        void checkDate();
    }
}
