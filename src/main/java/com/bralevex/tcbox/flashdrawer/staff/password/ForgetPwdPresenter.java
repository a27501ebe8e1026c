/*
 * Presenter for the forgotten-password page: it sends captcha and new-password requests through a
 * UseCaseRegistry and passes each result to ForgetPwdContract.View2. Each callback returns early
 * when view.isActive() is false, so late results are dropped. Unlike ChangePwdPresenter, a
 * successful commit goes straight to showCommitSuccess with no logout step. Construction registers
 * the presenter with its view.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.CommitPasswordUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.CaptchaUseCase;

public class ForgetPwdPresenter implements ForgetPwdContract.Presenter {

    private final UseCaseRegistry executor;
    private final ForgetPwdContract.View2 view;

    public ForgetPwdPresenter(@NonNull UseCaseRegistry executor,
                              @NonNull ForgetPwdContract.View2 view) {
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);
        view.setPresenter(this);
    }

    @Override
    public void sendCaptcha(String userName) {
        executor.execute(CaptchaUseCase.CaptchaParams.findPwdCode(userName), new UseCase.UseCaseCallback<CaptchaUseCase.CaptchaResult>() {
            @Override
            public void onSuccess(CaptchaUseCase.CaptchaResult response) {
                if (!view.isActive()) {
                    return;
                }
                // The view keeps this value for its local match check, so the typed captcha is
                // compared before any commit is sent.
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
        // The whole form goes to CommitPasswordUseCase as its request.
        executor.execute(new CommitPasswordUseCase.CommitPasswordRequest(form),
                new UseCase.UseCaseCallback<CommitPasswordUseCase.CommitPasswordResponse>() {
                    @Override
                    public void onSuccess(CommitPasswordUseCase.CommitPasswordResponse response) {
                        if (!view.isActive()) {
                            return;
                        }
                        // Success is reported directly; the page then resets its form and moves to
                        // the login page.
                        view.showCommitSuccess();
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
        // No request handle is kept, so cancel is called on the registry with null.
        executor.cancel(null);
    }

    @Override
    public void start() {
    }
}
