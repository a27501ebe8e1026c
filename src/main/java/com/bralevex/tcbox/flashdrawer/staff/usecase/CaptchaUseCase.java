/*
 * Requests a verification code for a mobile number from the account service. It passes either the
 * code or the service's error code and text to the use case callback. CaptchaParams wraps the
 * request parameters, and its two factories fix the action.
 */
package com.bralevex.tcbox.flashdrawer.staff.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.service.registry.CaptchaRequest;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 获取验证码用例
 */
public final class CaptchaUseCase extends UseCase<CaptchaUseCase.CaptchaParams, CaptchaUseCase.CaptchaResult> {

    private final AccountApi apiClient;

    public CaptchaUseCase(AccountApi apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    protected void doRun(CaptchaParams requestValues) {

        // Sent without a user. The response's single value is the code itself.
        Response<String> resp = this.apiClient.request(requestValues.values, null);

        if (resp.error.hasError()) {
            getUseCaseCallback().onError(resp.error.code, resp.error.text);
            return;
        }

        final String captcha = resp.value;
        getUseCaseCallback().onSuccess(new CaptchaResult(captcha));
    }

    public static class CaptchaParams implements RequestValues {

        public final CaptchaRequest.CaptchaParams values;

        /**
         * Private so the action can only come from a factory: registerCode sends 2 and findPwdCode
         * sends 1.
         */
        private CaptchaParams(String mobile, int action) {
            this.values = new CaptchaRequest.CaptchaParams(mobile, action);
        }

        public static CaptchaParams registerCode(String mobile) {
            return new CaptchaParams(mobile, 2);
        }

        public static CaptchaParams findPwdCode(String mobile) {
            return new CaptchaParams(mobile, 1);
        }
    }

    public class CaptchaResult implements ResponseValues {

        public final String captcha;

        public CaptchaResult(String code) {
            this.captcha = code;
        }

    }
}
