/*
 * Signs a staff user in with two steps: the server login through the session, then setOnlineUser.
 * setOnlineUser refreshes roles, store and terminals, saves the user and notifies listeners. Only
 * when both steps succeed does the callback receive the session's current user; otherwise it gets
 * the failing step's code and text.
 */
package com.bralevex.tcbox.flashdrawer.staff.usecase;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;

public final class LoginUseCase extends UseCase<LoginUseCase.LoginParams, LoginUseCase.LoginResult> {

    private final UserSession userSession;
    private final DeviceInfoProvider deviceManager;

    public LoginUseCase(UserSession userSession, DeviceInfoProvider deviceManager) {
        this.userSession = userSession;
        this.deviceManager = deviceManager;
    }

    @Override
    protected void doRun(LoginParams loginParams) {
        // 获取登录设备信息
        final DeviceInfo deviceInfo = deviceManager.getDeviceInfo();
        // Missing device info yields an empty terminal id. That is still a String, so the
        // session's argument check in login passes.
        final String terminalId = deviceInfo != null ? deviceInfo.id : "";

        // 首先调用login接口，登录成功后，保存子账号信息
        Response<UserInfo> userResp = userSession.login(loginParams.account, loginParams.pwd, terminalId);
        ErrorInfo errorInfo = userResp.error;
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
            return;
        }

        final UserInfo userInfo = userResp.value;
        // 远程登录成功后，刷新本地信息
        errorInfo = userSession.setOnlineUser(userInfo);
        // A refresh failure after a successful server login is reported as an error, and the
        // session keeps its previous user.
        if (errorInfo.isOK()) {
            // The result reads the user back from the session instead of reusing userInfo. It is
            // null if that user does not report hasLogined().
            getUseCaseCallback().onSuccess(new LoginResult(userSession.getOnlineUser()));
        }
        else {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        }
    }

    public static class LoginParams implements RequestValues {

        public final String account;
        public final String pwd;

        public LoginParams(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

    }

    public class LoginResult implements ResponseValues {

        public final UserInfo userInfo;

        public LoginResult(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

    }
}
