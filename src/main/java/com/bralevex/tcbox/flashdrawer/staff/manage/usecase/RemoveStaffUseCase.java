/*
 * Removes a list of staff members from a store, sending one server request per person. doRun
 * checks the signed-in user, then converts each StaffInfo into a UserInfo with its roles. Each one
 * goes out in a StaffManageRequest with action 3, the merchant id and the request's storeId, and
 * the first error stops the run. Success is reported once, after every request has passed.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.StaffManageRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoveStaffUseCase
        extends UseCase<RemoveStaffUseCase.RemoveStaffRequest, RemoveStaffUseCase.RemoveStaffResponse> {
    private final AccountApi session;

    public RemoveStaffUseCase(AccountApi session) {
        this.session  = session;
    }

    @Override
    protected void doRun(RemoveStaffRequest request) {
        UserInfo logined = session.getUserInfo();
        if (logined == null || !logined.hasLogined()) {
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }
        String merchantId = logined.merchantId;
        // Requests go one at a time in list order. With three staff where the second fails, the
        // first is already sent, the second reports the error, and the third is never sent. An
        // empty list sends nothing and goes straight to onSuccess.
        for(StaffInfo staffInfo : request.staffs) {
            // Unlike the query and save use cases, storeId is passed as given, with no fallback to
            // the signed-in user's store.
            Response dataList = session.request(new StaffManageRequest.Params(3,
                    toUserInfo(staffInfo), merchantId, request.storeId));
            if(dataList.error.hasError()) {
                getUseCaseCallback().onError(dataList.error.code, dataList.error.text);
                return;
            }

        }
        getUseCaseCallback().onSuccess(new RemoveStaffResponse());
    }

    /**
     * Copies uid, account, name and password, plus every role with rid, name, descr and isEnabled.
     */
    private UserInfo toUserInfo(StaffInfo staffInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = staffInfo.uid;
        userInfo.account = staffInfo.account;
        userInfo.name = staffInfo.realName;
        userInfo.password = staffInfo.password;

        List<RoleInfo> roleList = new ArrayList<RoleInfo>();
        for(StaffInfo.RoleInfo role : staffInfo.roleList) {
            roleList.add(toRoleInfo(role));
        }
        userInfo.putRoles(roleList);
        return userInfo;
    }

    private RoleInfo toRoleInfo(StaffInfo.RoleInfo staffRole) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.rid = staffRole.rid;
        roleInfo.name = staffRole.name;
        roleInfo.descr = staffRole.descr;
        roleInfo.isEnabled = staffRole.isEnabled;

        return roleInfo;
    }

    public static class RemoveStaffResponse implements UseCase.ResponseValues {
    }

    public static class RemoveStaffRequest implements RequestValues {
        /**
         * Copying into a new list means later adds or removes on the caller's list do not change
         * the request. The StaffInfo objects themselves are shared.
         */
        final List<StaffInfo> staffs = new ArrayList<StaffInfo>();
        final String storeId;

        public RemoveStaffRequest(List<StaffInfo> staffs, String storeId) {
            this.staffs.addAll(staffs);
            this.storeId = storeId;
        }
    }
}
