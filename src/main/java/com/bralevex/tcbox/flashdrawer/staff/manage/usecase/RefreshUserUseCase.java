/*
 * Reloads the signed-in user's data through UserSession. With no signed-in user it reports -20.
 * Otherwise it calls refreshUser and reports success when the refresh succeeds or returns code
 * 1000403, logging the user out first in the latter case. Any other error's code and text go to
 * onError.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;

public final class RefreshUserUseCase
        extends UseCase<RefreshUserUseCase.RefreshUserRequest, RefreshUserUseCase.RefreshUserResponse> {

    private final UserSession userService;

    public RefreshUserUseCase(UserSession userService) {
        this.userService = userService;
    }

    @Override
    protected void doRun(RefreshUserRequest request) {
        UserInfo curUser = userService.getOnlineUser();
        if(curUser == null || !curUser.hasLogined()) {
            getUseCaseCallback().onError(-20, "用户没有登录");
            return;
        }
        ErrorInfo error = userService.refreshUser(curUser);
        // Code 1000403 leads to logout followed by onSuccess. RefreshUserResponse carries no data,
        // so callers cannot tell this case from a normal refresh by the response alone.
        boolean isAccountRemoved = (error.code == 1000403);
        if(error.isOK() || isAccountRemoved) {
            if(error.code == 1000403) {
                userService.logout(curUser);
            }
            getUseCaseCallback().onSuccess(new RefreshUserResponse());
        } else {
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    public static class RefreshUserRequest implements RequestValues {}

    public class RefreshUserResponse implements ResponseValues {}
}
