/*
 * Drives the login screen by running the login and logout use cases through the registry and
 * reporting their outcome to the view, skipping the view once it is no longer active. Accounts
 * that log in successfully are remembered in a list that is loaded from SettingsStore at
 * construction and written back whenever a new entry is added; start hands that list to the view.
 * The last logged-in user is kept so that setChangePassword can pass a copy of it to the shared
 * StaffUserInfoHolder.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase.UseCaseCallback;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffUserInfoHolder;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LogoutUseCase;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * 人员登录界面Presenter
 */
public final class LoginPresenterImpl  implements LoginContract.LoginPresenter{

    /**
     * Replaced on each successful login; before any login it is a freshly constructed UserInfo.
     */
    private UserInfo userInfo = new UserInfo();
    private final UseCaseRegistry useCaseHandler;

    private final StaffUserInfoHolder accountManager;

    private final LoginContract.LoginView view;

    private List<String> accountList = new ArrayList<>();

    public LoginPresenterImpl(@NonNull UseCaseRegistry useCaseHandler,
                              @NonNull StaffUserInfoHolder accountManager, @NonNull LoginContract.LoginView view) {
        this.useCaseHandler = checkNotNull(useCaseHandler);
        this.accountManager = checkNotNull(accountManager);

        this.view = checkNotNull(view);
        // Registers itself with the view, so the view has its presenter as soon as this object is
        // built.
        this.view.setPresenter(this);

        // 加载登录记录的税号列表
        accountList.addAll(SettingsStore.getInstance().loadLoginAccountList());
    }

    @Override
    public void start() {
        if (view.isActive()){
            view.updateAccountList(accountList);
        }
    }

    /**
     * Appends the account only if no equal entry exists, then persists the whole list. A duplicate
     * leaves both the list and storage untouched.
     */
    private void saveAccount(String account){
        // if account exists, skip save it
        for(String s : accountList){
            if (account.equals(s)) return;
        }

        accountList.add(account);
        SettingsStore.getInstance().saveLoginAccountList(accountList);
    }

    @Override
    public void doLogin(String userName, String password) {
        useCaseHandler.execute(new LoginUseCase.LoginParams(userName, password),
                new UseCaseCallback<LoginUseCase.LoginResult>() {
            @Override
            public void onSuccess(LoginUseCase.LoginResult response) {
                // The user and the account are saved even when the view is gone, so the next start
                // still lists this account.
                userInfo = response.userInfo;

                // 保存账号信息
                saveAccount(userInfo.account);

                if(!view.isActive()){
                    return;
                }
                view.showLoginSuccess(response.userInfo);
            }

            @Override
            public void onError(int code, String errorMsg) {
                if(!view.isActive()){
                    return;
                }

                view.showLoginFailed(new ErrorInfo(code, errorMsg));
            }
        });
    }

    @Override
    public void doLogout() {
        // Logout is sent with an empty string parameter.
        useCaseHandler.execute(new LogoutUseCase.LogoutParams(""),
                new UseCaseCallback<LogoutUseCase.LogoutResult>() {
            @Override
            public void onSuccess(LogoutUseCase.LogoutResult response) {
                // Cookies are cleared only on success, and before the view check, so they are
                // removed even if the screen has already closed.
                CookieManager.getInstance().removeAllCookie();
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

    @Override
    public void setChangePassword() {
        // Stores userInfo.copy() in the holder rather than the instance this presenter keeps.
        accountManager.setUserInfo(userInfo.copy());
    }
}
