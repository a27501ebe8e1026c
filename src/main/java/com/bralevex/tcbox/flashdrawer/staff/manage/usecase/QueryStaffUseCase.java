/*
 * Fetches staff for the signed-in merchant and turns each returned UserInfo into a StaffInfo with
 * its roles. doRun first checks the session's user. It then sends one StaffManageRequest with
 * action 4, a UserInfo carrying the requested uid, the merchant id and a store id. It reports
 * either the server's error or a QueryStaffResponse, and exactly one callback method runs on each
 * path.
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

public final class QueryStaffUseCase
        extends UseCase<QueryStaffUseCase.QueryStaffRequest, QueryStaffUseCase.QueryStaffResponse> {

    private final AccountApi session;

    public QueryStaffUseCase(AccountApi session) {
        this.session = session;
    }

    @Override
    protected void doRun(QueryStaffRequest request) {
        UserInfo logined = session.getUserInfo();
        // A missing or signed-out user is reported as code -20 with a not-logged-in message, and
        // no request is sent.
        if(logined == null || !logined.hasLogined()) {
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }
        // An empty storeId falls back to the signed-in user's store, so ("", "u1") queries
        // logined.storeId. storeId must not be null, because isEmpty is called on it.
        String storeId =  request.storeId.isEmpty() ? logined.storeId : request.storeId;
        // uid is the only value copied onto this otherwise fresh UserInfo before it is sent.
        UserInfo userInfo = new UserInfo();
        userInfo.uid = request.uid;
        Response dataList = session.request(new StaffManageRequest.Params(4,
                userInfo, logined.merchantId, storeId));
        // On failure, the server's code and text go straight to onError and no response is built.
        if(dataList.error.hasError()) {
            getUseCaseCallback().onError(dataList.error.code, dataList.error.text);
            return;
        }
        getUseCaseCallback().onSuccess(
                new QueryStaffResponse(toStaffInfos(dataList.valueList)));
    }

    private List<StaffInfo> toStaffInfos(List<UserInfo> userInfos) {
        List<StaffInfo> staffInfos = new ArrayList<>();
        for (UserInfo user : userInfos) {
            staffInfos.add(toStaffInfo(user));
        }

        return staffInfos;
    }

    private StaffInfo toStaffInfo(UserInfo staff) {
        StaffInfo staffInfo = new StaffInfo();
        staffInfo.uid = staff.uid;
        staffInfo.account = staff.account;
        staffInfo.realName = staff.name;
        // Clearing the list first means roleList ends up holding exactly this staff member's
        // roles, whatever a new StaffInfo starts with.
        staffInfo.roleList.clear();
        for(RoleInfo role : staff.getRoles()) {
            staffInfo.roleList.add(toStaffRole(role));
        }
        return staffInfo;
    }

    private StaffInfo.RoleInfo toStaffRole(RoleInfo roleInfo) {
        StaffInfo.RoleInfo role = new StaffInfo.RoleInfo();
        role.rid  = roleInfo.rid;
        role.name = roleInfo.name;
        role.isEnabled = roleInfo.isEnabled;

        return role;
    }

    public static class QueryStaffRequest implements RequestValues {
        final String storeId;
        final String uid;

        public QueryStaffRequest(String storeId, String uid) {
            this.storeId = storeId;
            this.uid = uid;
        }
    }


    /**
     * This is an inner, non-static class, so it can only be created through an instance of the use
     * case.
     */
    public class QueryStaffResponse implements ResponseValues {
        public final List<StaffInfo> staffInfos;

        public QueryStaffResponse(List<StaffInfo> staffInfos) {
            this.staffInfos = staffInfos;
        }
    }
}
