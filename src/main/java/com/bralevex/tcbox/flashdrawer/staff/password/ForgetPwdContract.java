/*
 * Declares the presenter and view interfaces for the forgotten-password flow: the presenter sends
 * captcha and new-password requests and can cancel the last one, while the view receives the
 * captcha, a commit success, or each failure as ErrorInfo.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public final class ForgetPwdContract {

    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    interface Presenter extends BasePresenter {
        void sendCaptcha(String phone);

        void commitNewPassword(PasswordChangeForm form);

        void cancelLastAction();
    }

    public interface View2 extends BaseView<Presenter> {
        void setCaptchaValue(String captcha);

        void showSendCaptchaFailed(ErrorInfo error);

        void showCommitSuccess();

        void showCommitFailed(ErrorInfo error);
    }
}
