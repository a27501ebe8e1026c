/*
 * Declares the two interfaces that connect the staff list screen with its presenter.
 * StaffListPresenter takes user actions such as loading, adding, choosing an item to edit and
 * removing a batch. StaffListView takes the outcomes to display. Both are package-private, so only
 * this package can implement them.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class StaffListContract {

    interface StaffListPresenter extends BasePresenter{
        //external base operations
        void cancelLastAction();
        //user operations
        void loadStaffs();
        void addNewStaff();
        void setEditItem(StaffInfo staffInfo);
        void removeList(List<StaffInfo> removeList);
        void setIsFinishActivity(boolean isFinish);
        boolean isFinishActivity();
    }

    interface StaffListView extends BaseView<StaffListPresenter>{
        //base interactions
        void showLoadingStaff();
        //loading
        void showLoadStaffsFailed(ErrorInfo errorInfo);
        void showLoadStaffsSuccess();
        /**
         * Receives the whole list to display. StaffListPage clears its own copy and adds these
         * entries.
         */
        void updateStaffs(List<StaffInfo> list);

        void showRemoveSuccess();
        void showRemoveError(String message);
    }
}
