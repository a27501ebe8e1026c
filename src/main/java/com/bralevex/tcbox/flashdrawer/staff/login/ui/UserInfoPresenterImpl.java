/*
 * Loads the currently online user and performs logout for the user information screen, passing
 * results to the view only while it is active. start runs the online-user use case and hands the
 * returned user to showUserInfo. doLogout runs the logout use case and reports success or failure.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase.UseCaseCallback;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.usecase.GetOnlineUserUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LogoutUseCase;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * 用户信息显示界面Presenter
 */
public class UserInfoPresenterImpl implements UserInfoContract.UserInfoPresenter {

    private final UseCaseRegistry useCaseHandler;

    private final UserInfoContract.UserInfoView view;


    public UserInfoPresenterImpl(@NonNull UseCaseRegistry useCaseHandler,
                                 @NonNull UserInfoContract.UserInfoView view)
    {
        this.useCaseHandler = checkNotNull(useCaseHandler);

        this.view = checkNotNull(view);
        // Self-registration gives the view its presenter during construction, before the view's
        // onStart calls start.
        this.view.setPresenter(this);

    }

    private void loadUserInfo(String userCode){
        useCaseHandler.execute(new GetOnlineUserUseCase.OnlineUserParams(),
                new UseCaseCallback<GetOnlineUserUseCase.OnlineUserResult>(){

                    @Override
                    public void onSuccess(GetOnlineUserUseCase.OnlineUserResult response) {
                        if(!view.isActive()){
                            return;
                        }

                        view.showUserInfo(response.userInfo);
                    }

                    // A failed load reports nothing to the view, so the list keeps whatever it
                    // showed before.
                    @Override
                    public void onError(int code, String errorMsg) {

                    }
                });
    }

    @Override
    public void start() {
        loadUserInfo("");
    }

    @Override
    public void doLogout() {
        // Logout is sent with an empty string parameter, and the result reaches the view only if
        // it is still active.
        useCaseHandler.execute(new LogoutUseCase.LogoutParams(""),
                new UseCaseCallback<LogoutUseCase.LogoutResult>() {
                    @Override
                    public void onSuccess(LogoutUseCase.LogoutResult response) {
                        if(!view.isActive()){
                            return;
                        }

                        view.showLogoutSuccess();
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if(!view.isActive()){
                            return;
                        }
                        view.showLogoutFailed(new ErrorInfo(code, errorMsg));
                    }
                });
    }
}
