/*
 * Pairs the login screen's view callbacks with its presenter actions: the presenter starts a login
 * or logout, and the view receives progress, success and failure notifications plus the list of
 * remembered accounts.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class LoginContract {

    public interface LoginView extends BaseView<LoginPresenter> {

        void showLogining();

        void showLoginSuccess(UserInfo onlineUser);

        void showLoginFailed(ErrorInfo error);

        void showLogouting();

        void showLogoutSuccess();

        void showLogoutFailed(ErrorInfo error);

        void updateAccountList(List<String> accountList);
    }

    /**
     * Package-private, so only classes in this package can implement or reference the login
     * presenter.
     */
    interface LoginPresenter extends BasePresenter {

        void doLogin(String userName, String password);

        void doLogout();

        void setChangePassword();
    }
}
