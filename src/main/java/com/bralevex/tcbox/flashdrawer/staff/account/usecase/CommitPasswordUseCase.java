/*
 * Submits a new password through the account API and reports the outcome to the use case callback.
 * A CommitPasswordRequest is built from a PasswordChangeForm by copying the phone, password,
 * captcha and taxpayer id into FindPasswordParams. doRun sends those params with a fresh UserInfo.
 * It then maps the response's error either to onSuccess with an empty CommitPasswordResponse or to
 * onError with the error code and text.
 */
package com.bralevex.tcbox.flashdrawer.staff.account.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.FindPasswordRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;

/**
 * 提交新密码.
 */
public final class CommitPasswordUseCase extends UseCase<CommitPasswordUseCase.CommitPasswordRequest,
        CommitPasswordUseCase.CommitPasswordResponse> {
    private final AccountApi repository;

    public CommitPasswordUseCase(AccountApi repository) {
        this.repository = repository;
    }

    @Override
    protected void doRun(CommitPasswordRequest requestValues) {
        Response responseValues = repository.request(requestValues.values, new UserInfo());
        // Only an OK error status counts as success. Any other status passes its code and text
        // unchanged to onError.
        if (responseValues.error.isOK())
            getUseCaseCallback().onSuccess(new CommitPasswordResponse());
        else
            getUseCaseCallback().onError(responseValues.error.code, responseValues.error.text);
    }

    public static class CommitPasswordRequest implements RequestValues {
        public final FindPasswordRequest.FindPasswordParams values;

        /**
         * Values are taken once, here, so editing the form afterwards does not change this
         * request.
         */
        public CommitPasswordRequest(PasswordChangeForm info) {
            values = new FindPasswordRequest.FindPasswordParams(info.cellPhone, info.password, info.captcha, info.nsrsbh);
        }
    }

    public class CommitPasswordResponse implements ResponseValues {
    }
}
