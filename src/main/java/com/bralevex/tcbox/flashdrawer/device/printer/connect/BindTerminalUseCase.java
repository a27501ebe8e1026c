/*
 * Assigns a tax device terminal to a store, or takes it back, through the account service. doRun
 * first requires a logged-in user who holds the account-admin role. It then builds a TerminalInfo
 * from the request's device and store, and uses the request's action code to choose bind or
 * unbind. Both paths send one request, accept one specific error code as success, refresh the
 * session's device list and report success; any other error goes to the callback unchanged.
 * Requests are built through the BindRequest factories, which fix the action to 5 or 6.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.TerminalInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.TerminalManageRequest.TerminalManageParams;
import com.bralevex.tcbox.flashdrawer.base.RoleRegistry;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;

/**
 * 分配和收回设备
 */
public final class BindTerminalUseCase extends UseCase<BindTerminalUseCase.BindRequest, BindTerminalUseCase.BindResponse> {

    private final AccountApi accountService;
    private final UserSession staffService;

    public BindTerminalUseCase(@NonNull AccountApi accountService, UserSession staffService) {
        this.accountService = accountService;
        this.staffService = staffService;
    }

    @Override
    protected void doRun(BindRequest request) {

        if (!staffService.hasOnlineUser()) {
            // Reported with code -20; the use case stops without calling the account service.
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }

        UserInfo user = staffService.getOnlineUser();

        if (!user.hasRole(RoleRegistry.ROLE_ACCOUNT_ADMIN.rid)) {
            String reason = "当前用户没有权限使用此功能，如需使用请先切换用户的账号\n此功能需要[ %s ] 角色";
            // Reported with code -21, with the role's display name filled into %s.
            getUseCaseCallback().onError(-21, String.format(reason, RoleRegistry.ROLE_ACCOUNT_ADMIN.name));
            return;
        }

        String msid = user.merchantId;
        // An empty store id falls back to the user's own store. The field must not be null,
        // because isEmpty is called on it.
        String storeId = request.storeId.isEmpty() ? user.storeId : request.storeId;
        TerminalInfo terminalInfo = toTerminalInfo(request.deviceInfo);
        terminalInfo.storeId = storeId;

        // 5 comes from bindDevice and 6 from unbindDevice; any other value leaves the callback
        // uncalled.
        if (request.action == 5) {
            bindTerminal(terminalInfo, user);
        } else if (request.action == 6) {
            unbindTerminal(terminalInfo, user);
        }
    }

    private void bindTerminal(TerminalInfo terminalInfo, UserInfo user) {
        TerminalManageParams params = TerminalManageParams.bindTerminal(user.merchantId, terminalInfo);
        Response<Void> resp = accountService.request(params);

        // error 1001105 is treated as success
        if (resp.error.hasError() && resp.error.code != 1001105) {
            getUseCaseCallback().onError(resp.error.code, resp.error.text);
            return;
        }
        // Runs both on a plain success and on the accepted error code, before onSuccess is sent.
        staffService.refreshDeviceList(user);
        getUseCaseCallback().onSuccess(new BindResponse());
    }

    private void unbindTerminal(TerminalInfo terminalInfo, UserInfo user) {
        TerminalManageParams params = TerminalManageParams.unbindTerminal(user.merchantId, terminalInfo);
        Response<Void> resp = accountService.request(params);

        // error 1001106 is treated as success
        if (resp.error.hasError() && resp.error.code != 1001106) {
            getUseCaseCallback().onError(resp.error.code, resp.error.text);
            return;
        }
        staffService.refreshDeviceList(user);
        getUseCaseCallback().onSuccess(new BindResponse());
    }

    /**
     * Copies only the device type and kpddm. The caller sets storeId, and all other fields keep
     * their defaults.
     */
    private TerminalInfo toTerminalInfo(DeviceInfo deviceInfo) {
        TerminalInfo copy = new TerminalInfo();

        copy.deviceType = toDeviceType(deviceInfo.model);
        copy.kpddm = deviceInfo.kpddm;
        return copy;
    }

    /**
     * Maps the model name to a device type number: CT100 to 1, CT200 to 2, CT300 to 5, and
     * anything else to -1. A null model throws, because a switch on a String dereferences it.
     */
    private int toDeviceType(String model) {
        switch (model) {
            case "CT100":
                return 1;
            case "CT200":
                return 2;
            case "CT300":
                return 5;
            default:
                return -1;
        }
    }

    public static class BindRequest implements RequestValues {
        public final int action;
        public final String storeId;
        public final DeviceInfo deviceInfo;

        /**
         * Private, so callers must use bindDevice or unbindDevice, which set the action code that
         * doRun checks.
         */
        private BindRequest(int action, DeviceInfo deviceInfo, String storeId) {
            this.action = action;
            this.storeId = storeId;
            this.deviceInfo = deviceInfo;
        }

        public static BindRequest bindDevice(DeviceInfo deviceInfo, String storeId) {
            return new BindRequest(5, deviceInfo, storeId);
        }

        public static BindRequest unbindDevice(DeviceInfo deviceInfo, String storeId) {
            return new BindRequest(6, deviceInfo, storeId);
        }
    }

    public class BindResponse implements ResponseValues {

    }
}
