/*
 * Drives a password-change screen by running captcha, password-reset and logout use cases through
 * a UseCaseRegistry and reporting each result to the view. A successful reset does not report
 * success directly: it chains into doLogout, and the view shows success only after the logout
 * callback returns, whether the logout succeeded or failed. Each callback first checks
 * view.isActive() and drops results that arrive once the view is gone. Construction registers the
 * presenter with its view, and start only fills in user info from the holder.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.ResetPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffUserInfoHolder;
import com.bralevex.tcbox.flashdrawer.staff.usecase.CaptchaUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LogoutUseCase;

public class ChangePwdPresenter implements PasswordContract.Presenter {

    private final UseCaseRegistry executor;
    private final StaffUserInfoHolder userInfoSource;
    private final PasswordContract.View view;

    public ChangePwdPresenter(@NonNull UseCaseRegistry executor,
                              @NonNull StaffUserInfoHolder userInfoSource,
                              @NonNull PasswordContract.View view) {
        this.executor = Preconditions.checkNotNull(executor);
        this.userInfoSource = Preconditions.checkNotNull(userInfoSource);
        this.view = Preconditions.checkNotNull(view);
        // Done last, after all three fields are set, so the view never gets a presenter whose
        // dependencies are still null.
        view.setPresenter(this);
    }

    @Override
    public void sendCaptcha(String userName) {
        // The captcha value the use case returns is passed straight to the view; a failure becomes
        // an ErrorInfo built from the code and message.
        executor.execute(CaptchaUseCase.CaptchaParams.findPwdCode(userName), new UseCase.UseCaseCallback<CaptchaUseCase.CaptchaResult>() {
            @Override
            public void onSuccess(CaptchaUseCase.CaptchaResult response) {
                if (!view.isActive()) {
                    return;
                }
                view.setCaptchaValue(response.captcha);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                if (!view.isActive()) {
                    return;
                }
                view.showSendCaptchaFailed(new ErrorInfo(errCode, errInfo));
            }
        });
    }

    @Override
    public void commitNewPassword(PasswordChangeForm form) {
        executor.execute(new ResetPasswordUseCase.ResetPasswordRequest(form),
                new UseCase.UseCaseCallback<ResetPasswordUseCase.ResetPasswordResponse>() {
                    @Override
                    public void onSuccess(ResetPasswordUseCase.ResetPasswordResponse response) {
                        // The isActive check drops the result if the view is gone, and then no
                        // logout is started either.
                        if (!view.isActive()) {
                            return;
                        }
                        // Reset success starts logout instead of showing success, so the success
                        // message comes only after the logout request finishes.
                        doLogout();
                    }

                    @Override
                    public void onError(int errCode, String errInfo) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showCommitFailed(new ErrorInfo(errCode, errInfo));
                    }
                });

    }

    @Override
    public void cancelLastAction() {
        // No handle to a specific request is kept, so cancelling goes through the registry with a
        // null argument.
        executor.cancel(null);
    }

    @Override
    public void doLogout() {
        executor.execute(new LogoutUseCase.LogoutParams(""),
                new UseCase.UseCaseCallback<LogoutUseCase.LogoutResult>() {
                    @Override
                    public void onSuccess(LogoutUseCase.LogoutResult response) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showCommitSuccess();
                    }

                    @Override
                    public void onError(int errCode, String errInfo) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.showCommitSuccess();   // about logout, don't show error to user
                    }
                });
    }

    @Override
    public void start() {
        // Only shows the holder's user info; no request is sent when the screen starts.
        view.showUserInfo(userInfoSource.getUserInfo());
    }
}
