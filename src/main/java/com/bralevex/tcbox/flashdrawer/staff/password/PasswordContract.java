/*
 * Pairs the password page with its presenter. The page calls Presenter methods to send a captcha,
 * commit a new password or cancel the pending action. The presenter answers through the View
 * callbacks for user info, captcha results and commit results.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

/** 修改、找回密码契约. */
public final class PasswordContract {
    public interface View extends BaseView<Presenter> {
        void showUserInfo(UserInfo info);

        void showSendCaptchaFailed(ErrorInfo error);

        void setCaptchaValue(String value);

        void showCommitSuccess();

        void showCommitFailed(ErrorInfo error);
    }

    /**
     * Package-private, so only code in this package can name this type.
     */
    interface Presenter extends BasePresenter {
        void cancelLastAction();

        void sendCaptcha(String cellPhone);

        void commitNewPassword(PasswordChangeForm info);

        void doLogout();
    }
}
