/*
 * Pairs the view and presenter interfaces for querying SqInfo and applying for it. The presenter
 * offers query and apply calls, each with a matching cancel, and the view receives the info, the
 * apply outcome or an error description.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * SqInfo 查询与申请的协定
 */

public class SqInfoContract {

    /**
     * View的回调接口
     */
    interface SqInfoView extends BaseView<SqInfoPresenter> {

        @Override
        boolean isActive();


        void showSqInfo(SqInfo info);

        void showQuerySqmInfoError(String errorDesc);

        void showApplyZcm();

        void showApplySqmError(String errorDesc);
    }

    /**
     * Presenter的回调接口
     */
    interface SqInfoPresenter extends BasePresenter {

        void querySqInfo();



        void cancelQuerySqInfo();

        void applySqm();

        void cancelApplySqm();
    }
}
