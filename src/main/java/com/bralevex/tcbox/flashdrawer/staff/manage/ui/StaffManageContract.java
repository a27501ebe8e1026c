/*
 * Defines the two sides of the staff editor: the actions the presenter takes and the view
 * callbacks that report each result.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class StaffManageContract {

    /**
     * Callbacks come in success and failure pairs, and each failure carries an ErrorInfo; loading
     * also has a start callback, and showStaff delivers the loaded data.
     */
    interface View2 extends BaseView<Presenter> {
        void setRoleList(List<StaffInfo.RoleInfo> roleList);

        void showLoadingStaff();
        void showLoadStaffSuccess();
        void showLoadStaffFailed(ErrorInfo errorInfo);
        void showStaff(StaffInfo staffInfo);

        void showCommitSuccess();
        void showCommitFailed(ErrorInfo errorInfo);

        void showRemoveStaffSuccess();
        void showRemoveStaffFailed(ErrorInfo errorInfo);

        void showResetPwdSuccess(String account);
        void showResetPwdFailed(ErrorInfo errorInfo);
    }

    /**
     * Each action's result returns through its matching View2 pair; StaffEditPage calls
     * cancelLastAction when its waiting dialog is cancelled.
     */
    interface Presenter extends BasePresenter {
        void loadStaff(String uid);
        void commitStaff(StaffInfo staffInfo);
        void commitRemove(StaffInfo staffInfo);
        void resetPwd(String account);
        void cancelLastAction();
    }
}
