/*
 * Asks the account API to send an SMS captcha for a user name. SendCaptchaRequest wraps the name
 * in ResetPasswordParams. doRun posts it with a fresh UserInfo and reports success with an empty
 * SendCaptchaResponse, or failure with the error code and text. SendCaptchaResponse has no fields,
 * so no captcha value travels back through it.
 */
package com.bralevex.tcbox.flashdrawer.staff.account.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.client.service.registry.ResetPasswordRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 发送短信验证码.
 */
public final class SendCaptchaUseCase extends UseCase<SendCaptchaUseCase.SendCaptchaRequest,
        SendCaptchaUseCase.SendCaptchaResponse> {
    private final AccountApi repository;

    public SendCaptchaUseCase(AccountApi repository) {
        this.repository = repository;
    }

    @Override
    protected void doRun(SendCaptchaRequest requestValues) {
        Response responseValues = repository.request(requestValues.values, new UserInfo());
        if (responseValues.error.isOK())
            getUseCaseCallback().onSuccess(new SendCaptchaResponse());
        else
            getUseCaseCallback().onError(responseValues.error.code, responseValues.error.text);
    }

    public static class SendCaptchaRequest implements RequestValues {
        public final ResetPasswordRequest.ResetPasswordParams values;

        public SendCaptchaRequest(String userName) {
            values = new ResetPasswordRequest.ResetPasswordParams(userName);
        }
    }

    public class SendCaptchaResponse implements ResponseValues {
    }
}
