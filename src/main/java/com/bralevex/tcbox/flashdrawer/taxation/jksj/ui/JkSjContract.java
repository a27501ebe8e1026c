/*
 * Declares the view and presenter pair for the JkSj query: the presenter's queryJkSj starts it,
 * and the view receives the type code list, single JkSj results or an error text.
 */
package com.bralevex.tcbox.flashdrawer.taxation.jksj.ui;

import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface JkSjContract {

    interface JkSjView extends BaseView<JkSjPresenter> {
        void showFpLxDmList(List<String> fpLxDmList);

        void showJkSjInfo(JkSj jkSj);

        void showJkSjFailed(String errorText);
    }

    interface JkSjPresenter extends BasePresenter {
        void queryJkSj();
    }
}
