/*
 * Pairs the user information screen's view, which shows the online user and logout progress, with
 * a presenter whose start loads that user and whose doLogout ends the session.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * 用户信息界面契约类
 */
public final class UserInfoContract {

    public interface UserInfoView extends BaseView<UserInfoPresenter> {
        void showUserInfo(UserInfo userInfo);

        void showLogouting();

        void showLogoutSuccess();

        void showLogoutFailed(ErrorInfo error);
    }

    /**
     * Package-private, so the presenter is visible only inside this package.
     */
    interface UserInfoPresenter extends BasePresenter {

        void doLogout();
    }
}
