/*
 * Sends one staff create, edit or remove request for the signed-in merchant. SaveStaffRequest's
 * factory methods pick the action code and convert the StaffInfo to a UserInfo with its roles when
 * the request is built. doRun checks the signed-in user and fills in the store id. It then passes
 * the action, user, merchant id and store id in one StaffManageRequest, and reports either the
 * server error or an empty SaveStaffResponse.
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

public final class SaveStaffUseCase
        extends UseCase<SaveStaffUseCase.SaveStaffRequest, SaveStaffUseCase.SaveStaffResponse> {

    private final AccountApi session;

    public SaveStaffUseCase(AccountApi session) {
        this.session = session;
    }

    @Override
    protected void doRun(SaveStaffRequest request) {
        UserInfo logined = session.getUserInfo();
        if (logined == null || !logined.hasLogined()) {
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }
        // An empty storeId falls back to the signed-in user's store. storeId must not be null,
        // because isEmpty is called on it.
        String storeId = request.storeId.isEmpty() ? logined.storeId : request.storeId;

        Response dataList = session.request(new StaffManageRequest.Params(request.action,
                request.staff, logined.merchantId, storeId));
        if (dataList.error.hasError()) {
            getUseCaseCallback().onError(dataList.error.code, dataList.error.text);
            return;
        }
        getUseCaseCallback().onSuccess(new SaveStaffResponse());
    }

    /**
     * This is static so that SaveStaffRequest's constructor can call it without an instance of the
     * use case.
     */
    private static UserInfo toUserInfo(StaffInfo staffInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = staffInfo.uid;
        userInfo.account = staffInfo.account;
        userInfo.name = staffInfo.realName;
        userInfo.password = staffInfo.password;

        // Every role is rebuilt as a new RoleInfo, and putRoles then receives the full list.
        List<RoleInfo> roleList = new ArrayList<>();
        for(StaffInfo.RoleInfo role : staffInfo.roleList) {
            roleList.add(toRoleInfo(role));
        }
        userInfo.putRoles(roleList);
        return userInfo;
    }

    private static RoleInfo toRoleInfo(StaffInfo.RoleInfo role) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.rid = role.rid;
        roleInfo.name = role.name;
        roleInfo.descr = role.descr;
        roleInfo.isEnabled = role.isEnabled;

        return roleInfo;
    }


    public static class SaveStaffRequest implements RequestValues {
        final int action;
        final UserInfo staff;
        final String storeId;

        /**
         * The constructor is private, so requests are made only through the factories below. As a
         * result, action is always 1, 2 or 3.
         */
        private SaveStaffRequest(int action, StaffInfo staff, String storeId) {
            // The StaffInfo is read into new objects here, so later changes to it do not reach the
            // request.
            this.staff = toUserInfo(staff);
            this.storeId = storeId;
            this.action = action;
        }

        public static SaveStaffRequest saveStaff(StaffInfo staff, String storeId) {
            // An empty uid picks action 1, the code addStaff uses, and a non-empty uid picks 2, as
            // editStaff does. So "" gives 1 and "42" gives 2; a null uid throws here.
            int action = staff.uid.isEmpty() ? 1 : 2;
            return new SaveStaffRequest(action, staff, storeId);
        }

        public static SaveStaffRequest addStaff(StaffInfo staff, String storeId) {
            int action = 1;
            return new SaveStaffRequest(action, staff, storeId);
        }

        public static SaveStaffRequest editStaff(StaffInfo staff, String storeId) {
            int action = 2;
            return new SaveStaffRequest(action, staff, storeId);
        }

        public static SaveStaffRequest removeStaff(StaffInfo staff, String storeId) {
            int action = 3;
            return new SaveStaffRequest(action, staff, storeId);
        }
    }

    /**
     * This is an inner, non-static class, so it can only be created through an instance of
     * SaveStaffUseCase.
     */
    public class SaveStaffResponse implements ResponseValues {

    }
}
