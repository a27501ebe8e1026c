/*
 * Resets a password through the account API. ResetPasswordRequest copies the phone, password,
 * captcha and taxpayer id from a PasswordChangeForm into UpdatePasswordParams when it is
 * constructed. doRun sends those params with the single-argument request. An OK error status
 * becomes onSuccess with an empty ResetPasswordResponse; anything else becomes onError with the
 * code and text.
 */
package com.bralevex.tcbox.flashdrawer.staff.account.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.service.registry.UpdatePasswordRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;

/**
 * 重置密码.
 */
public final class ResetPasswordUseCase extends UseCase<ResetPasswordUseCase.ResetPasswordRequest,
        ResetPasswordUseCase.ResetPasswordResponse> {
    private final AccountApi repository;

    public ResetPasswordUseCase(AccountApi repository) {
        this.repository = repository;
    }

    @Override
    protected void doRun(ResetPasswordRequest requestValues) {
        // Uses the one-argument request, with no UserInfo.
        Response responseValues = repository.request(requestValues.values);
        if (responseValues.error.isOK())
            getUseCaseCallback().onSuccess(new ResetPasswordResponse());
        else
            getUseCaseCallback().onError(responseValues.error.code, responseValues.error.text);
    }

    public static class ResetPasswordRequest implements RequestValues {
        public final UpdatePasswordRequest.UpdatePasswordParams values;

        /**
         * The field values are read at construction, so later edits to the form are not sent.
         */
        public ResetPasswordRequest(PasswordChangeForm info) {
            values = new UpdatePasswordRequest.UpdatePasswordParams(info.cellPhone, info.password, info.captcha, info.nsrsbh);
        }
    }

    public class ResetPasswordResponse implements ResponseValues {
    }
}
