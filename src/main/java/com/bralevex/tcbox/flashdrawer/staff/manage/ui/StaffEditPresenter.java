/*
 * Presenter for the single-staff edit screen. It reads the current staff and the store id from the
 * shared StaffManageView model and runs save, remove, captcha and query requests through the
 * UseCaseRegistry. It hands each result to View2. Every callback first checks view.isActive() and
 * does nothing once the view is inactive. A successful save or remove sets the model's staff-info
 * dirty flag, and a successful reload of a single match clears it. StaffListPresenterImpl also
 * clears that flag after loading the list.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.SendCaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.SaveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffManageView;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class StaffEditPresenter implements StaffManageContract.Presenter{

    private final UseCaseRegistry taskRunner;
    private final StaffManageView staffModel;
    private final StaffManageContract.View2 view;
    private final List<StaffInfo.RoleInfo> tasks = new ArrayList<>();

    public StaffEditPresenter(@NonNull UseCaseRegistry taskRunner, @NonNull StaffManageView staffModel,
                       @NonNull StaffManageContract.View2 view){
        // taskRunner and view go through checkNotNull, so a missing one throws at construction
        // instead of later inside a callback.
        this.taskRunner = checkNotNull(taskRunner);
        this.staffModel = staffModel;
        this.view = checkNotNull(view);
        // The presenter hands itself to the view while it is being built, so no separate wiring
        // step is needed before the view calls into it.
        this.view.setPresenter(this);
    }

    @Override
    public void cancelLastAction() {
        // cancel gets null rather than a particular request; what that cancels is decided inside
        // UseCaseRegistry.
        taskRunner.cancel(null);
    }

    @Override
    public void start() {
        // The staff held in the model is shown at once, before any network result arrives.
        view.setRoleList(staffModel.getSupportRoleList());
        view.showStaff(staffModel.getStaff());
        StaffInfo staff = staffModel.getStaff();
        // TextUtils.isEmpty treats null and "" alike, so a staff without a uid is never queried. A
        // staff with a uid but an empty roleList is reloaded from the server.
        if (!TextUtils.isEmpty(staff.uid) && staff.roleList.isEmpty()) {
            loadStaff(staffModel.getStaff().uid);
        }
    }

    @Override
    public void commitStaff(StaffInfo staff){
        // The request combines the given staff with the model's store id. Nothing is stored in the
        // model until the save succeeds.
        taskRunner.execute(SaveStaffUseCase.SaveStaffRequest.saveStaff(staff, staffModel.getStoreId()), new UseCase.UseCaseCallback<SaveStaffUseCase.SaveStaffResponse>() {
            @Override
            public void onSuccess(SaveStaffUseCase.SaveStaffResponse data) {
                // A result that arrives after the view became inactive is dropped, so no UI call
                // reaches a view that is gone.
                if (!view.isActive()) return;
                view.showCommitSuccess();
                // The dirty flag stays set until StaffListPresenterImpl finishes its next
                // successful load and clears it.
                staffModel.setStaffInfoDirty(true);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (!view.isActive()) return;
                view.showCommitFailed(new ErrorInfo(errorCode, description));
            }
        });
    }

    @Override
    public void commitRemove(StaffInfo staff){
        // Same flow as commitStaff, but the request is built by removeStaff and the removal
        // messages are used.
        taskRunner.execute(SaveStaffUseCase.SaveStaffRequest.removeStaff(staff, staffModel.getStoreId()), new UseCase.UseCaseCallback<SaveStaffUseCase.SaveStaffResponse>() {
            @Override
            public void onSuccess(SaveStaffUseCase.SaveStaffResponse data) {
                if (!view.isActive()) return;
                view.showRemoveStaffSuccess();
                staffModel.setStaffInfoDirty(true);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (!view.isActive()) return;
                view.showRemoveStaffFailed(new ErrorInfo(errorCode, description));
            }
        });
    }

    @Override
    public void resetPwd(String phoneNumber){
        // Only a captcha request for the phone number is sent here. On success the view gets an
        // empty string as its message.
        taskRunner.execute(new SendCaptchaUseCase.SendCaptchaRequest(phoneNumber), new UseCase.UseCaseCallback<SendCaptchaUseCase.SendCaptchaResponse>() {
            @Override
            public void onSuccess(SendCaptchaUseCase.SendCaptchaResponse data) {
                if (!view.isActive()) return;
                view.showResetPwdSuccess("");
            }

            @Override
            public void onError(int errorCode, String description) {
                if (!view.isActive()) return;
                view.showResetPwdFailed(new ErrorInfo(errorCode, description));
            }
        });
    }

    @Override
    public void loadStaff(String uid){
        view.showLoadingStaff();
        taskRunner.execute(new QueryStaffUseCase.QueryStaffRequest(staffModel.getStoreId(), staffModel.getStaff().uid), new UseCase.UseCaseCallback<QueryStaffUseCase.QueryStaffResponse>() {
            @Override
            public void onSuccess(QueryStaffUseCase.QueryStaffResponse response) {
                if(!view.isActive()) return;
                // Only an exact single match replaces the model's staff and clears the dirty flag.
                // With zero or several results the current staff is kept, but it is still shown
                // and success is still reported.
                if (response.staffInfos.size() == 1) {
                    staffModel.setStaff(response.staffInfos.get(0));
                    staffModel.setStaffInfoDirty(false);
                }
                view.showStaff(staffModel.getStaff());
                view.showLoadStaffSuccess();
            }

            @Override
            public void onError(int errorCode, String description) {
                if(!view.isActive()) return;
                view.showLoadStaffFailed(new ErrorInfo(errorCode, description));
            }
        });
    }
}
