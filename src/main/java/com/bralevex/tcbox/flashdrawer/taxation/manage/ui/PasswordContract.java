/*
 * Contract between the change-password view and its presenter. The view gets the password type
 * back in both outcomes, so one view can serve more than one kind of password.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/**
 * <pre>
 *     desc   : 修改密码视图
 * </pre>
 */

public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordPresenter> {

        void onUpdatePwdSuccess(int pwdType);

        void onUpdatePwdFailed(int pwdType, String message);

        @Override
        boolean isActive();

        void showSksbbh(String sksbbh);
    }

    interface PasswordPresenter extends BasePresenter {

        void doUpdatePassword(int pwdType, String oldPwd, String newPwd);
    }
}
