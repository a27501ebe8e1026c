/*
 * Reports the session's current user through the use case callback, or fails with code -1 when
 * there is none.
 */
package com.bralevex.tcbox.flashdrawer.staff.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;

public final class GetOnlineUserUseCase extends UseCase<GetOnlineUserUseCase.OnlineUserParams, GetOnlineUserUseCase.OnlineUserResult> {

    private final UserSession userSession;

    public GetOnlineUserUseCase(@NonNull UserSession userSession) {
        this.userSession = Preconditions.checkNotNull(userSession);
    }

    @Override
    protected void doRun(OnlineUserParams onlineUserParams) {

        // getOnlineUser returns null both when no user is set and when the set user does not
        // report hasLogined(), so both cases end in the error branch.
        final UserInfo userInfo = this.userSession.getOnlineUser();

        if (userInfo != null) {
            getUseCaseCallback().onSuccess(new OnlineUserResult(userInfo));
            return;
        }

        getUseCaseCallback().onError(-1, "此用户还没登录系统");

    }


    public static class OnlineUserParams implements RequestValues {

        public final String account;

        /**
         * The no-argument form sets account to an empty string, not null.
         */
        public OnlineUserParams() {
            this.account = "";
        }

        public OnlineUserParams(String account) {
            this.account = account;
        }

    }

    public class OnlineUserResult implements ResponseValues {

        public final UserInfo userInfo;

        public OnlineUserResult(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

}
