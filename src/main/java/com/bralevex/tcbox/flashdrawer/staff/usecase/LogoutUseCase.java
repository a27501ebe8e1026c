/*
 * Signs out the session's current user, clears all WebView cookies, then reports the logout
 * result. It fails with -1 before any server call when no user is online.
 */
package com.bralevex.tcbox.flashdrawer.staff.usecase;

import android.webkit.CookieManager;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;

public final class LogoutUseCase extends UseCase<LogoutUseCase.LogoutParams, LogoutUseCase.LogoutResult> {

    private final UserSession userSession;

    public LogoutUseCase(UserSession userSession) {
        this.userSession = userSession;
    }

    @Override
    protected void doRun(LogoutParams logoutParams) {

        final UserInfo userInfo = userSession.getOnlineUser();
        if (userInfo == null) {
            getUseCaseCallback().onError(-1, "没有登录用户");
            return;
        }
        final ErrorInfo errorInfo = userSession.logout(userInfo);

        // 清空浏览器的session
        CookieManager.getInstance().removeAllCookie();

        // Cookies are removed before this check, so they are cleared even when the server logout
        // failed.
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
            return;
        }

        getUseCaseCallback().onSuccess(new LogoutResult());
    }

    public static class LogoutParams implements RequestValues {

        public final String account;

        public LogoutParams(String account) {
            this.account = account;
        }

    }

    public class LogoutResult implements ResponseValues {
        public LogoutResult() {

        }
    }

}
