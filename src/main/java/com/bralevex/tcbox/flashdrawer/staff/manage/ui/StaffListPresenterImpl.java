/*
 * Loads the staff list for the store held in the shared StaffManageView model, looking up a store
 * first when none is set. Before handing the result to the view, it removes the logged-in user's
 * own account. When the store id is empty, loading is a two-step chain: queryStore takes the first
 * returned store, writes its id into the model and calls loadStaffs again, which then runs the
 * staff query. It also fills the shared model with the staff picked for editing, or a new one, and
 * sends batch removals.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.QueryStoresUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.usecase.RemoveStaffUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffManageView;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class StaffListPresenterImpl implements StaffListContract.StaffListPresenter{

    private final UseCaseRegistry taskRunner;
    private final StaffManageView staffModel;
    private final StaffListContract.StaffListView view;
    /**
     * Filtered copy of the last query result. This same list object is what view.updateStaffs
     * receives.
     */
    private final List<StaffInfo> staffs = new ArrayList<>();
    private boolean finishActivity = false;
    /**
     * Unlike the other arguments this one skips checkNotNull, and setStaffs does no filtering when
     * it is null.
     */
    private UserInfo loginUser;

    public StaffListPresenterImpl(@NonNull UseCaseRegistry taskRunner, @NonNull StaffManageView staffModel,
                                  @NonNull UserInfo user, @NonNull StaffListContract.StaffListView view){
        this.taskRunner = checkNotNull(taskRunner);
        this.staffModel = checkNotNull(staffModel);
        this.loginUser = user;
        this.view = checkNotNull(view);
        this.view.setPresenter(this);
    }

    @Override
    public void cancelLastAction() {
        taskRunner.cancel(null);
    }

    @Override
    public void loadStaffs() {
        view.showLoadingStaff();
        // Calling isEmpty requires getStoreId to return a non-null string.
        if(staffModel.getStoreId().isEmpty()){
            queryStore("");
        }else{
            taskRunner.execute(new QueryStaffUseCase.QueryStaffRequest(staffModel.getStoreId(), ""), new UseCase.UseCaseCallback<QueryStaffUseCase.QueryStaffResponse>() {
                @Override
                public void onSuccess(QueryStaffUseCase.QueryStaffResponse response) {
                    if(!view.isActive()) return;
                    setStaffs(response.staffInfos);
                    view.updateStaffs(staffs);
                    view.showLoadStaffsSuccess();
                    // Pairs with StaffEditPresenter, which sets this flag after a successful save
                    // or removal.
                    staffModel.setStaffInfoDirty(false);
                }

                @Override
                public void onError(int errorCode, String description) {
                    if(!view.isActive()) return;
                    view.showLoadStaffsFailed(new ErrorInfo(errorCode, description));
                }
            });
        }
    }

    /**
     * The logged-in user's own entry is taken out, so it is never listed on the page.
     */
    private void setStaffs(List<StaffInfo> data){
        staffs.clear();
        staffs.addAll(data);
        if(loginUser != null){
            removeStaffByAccount(staffs, loginUser.account);
        }
    }

    /**
     * The whole list is scanned and the last matching index wins, so only one entry is removed.
     * With accounts [a, b, a] and account a, targetIndex ends at 2 and [a, b] remains. With no
     * match it stays -1 and the list is unchanged.
     */
    private void removeStaffByAccount(List<StaffInfo> staffInfos, String account){
        int targetIndex = -1;
        for(int i = 0; i < staffInfos.size(); i ++){
            if(staffInfos.get(i).account.equals(account)){
                targetIndex = i;
            }
        }
        if(targetIndex > -1){
            staffInfos.remove(targetIndex);
        }
    }

    /**
     * Public but not part of StaffListPresenter; loadStaffs calls it with an empty store argument.
     */
    public void queryStore(String store){
        taskRunner.execute(new QueryStoresUseCase.QueryStoresRequest(store), new UseCase.UseCaseCallback<QueryStoresUseCase.QueryStoresResponse>() {
            @Override
            public void onSuccess(QueryStoresUseCase.QueryStoresResponse response) {
                if(!view.isActive()) return;
                // With no stores there is no reload; an empty list is shown.
                if(response.storeList.isEmpty()){
                    staffs.clear();
                    view.updateStaffs(staffs);
                    view.showLoadStaffsSuccess();
                    return;
                }else{
                    // Only the first store is used. With its id now set, the following loadStaffs
                    // call runs the staff query instead of looking up stores again.
                    staffModel.setStoreId(response.storeList.get(0).storeId);
                }
                loadStaffs();
            }

            @Override
            public void onError(int errorCode, String description) {
                if(!view.isActive()) return;
                view.showLoadStaffsFailed(new ErrorInfo(errorCode, description));
            }
        });
    }

    @Override
    public void start() {
        loadStaffs();
    }

    @Override
    public void addNewStaff(){
        // Puts a new StaffInfo into the shared model, which StaffEditPresenter.start then shows.
        staffModel.setStaff(new StaffInfo());
    }

    @Override
    public void setEditItem(StaffInfo staffInfo){
        staffModel.setStaff(staffInfo);
    }

    @Override
    public void removeList(List<StaffInfo> removeList){
        // The page passes its own selection list. On success it removes those entries locally
        // instead of reloading.
        taskRunner.execute(new RemoveStaffUseCase.RemoveStaffRequest(removeList, staffModel.getStoreId()), new UseCase.UseCaseCallback<RemoveStaffUseCase.RemoveStaffResponse>() {
            @Override
            public void onSuccess(RemoveStaffUseCase.RemoveStaffResponse data) {
                view.showRemoveSuccess();
            }

            @Override
            public void onError(int errorCode, String description) {
                // Only the description text reaches the view; the error code is not passed on.
                view.showRemoveError(description);
            }
        });
    }

    @Override
    public void setIsFinishActivity(boolean isFinish){
        finishActivity = isFinish;
    }

    @Override
    public boolean isFinishActivity(){
        return finishActivity;
    }
}
