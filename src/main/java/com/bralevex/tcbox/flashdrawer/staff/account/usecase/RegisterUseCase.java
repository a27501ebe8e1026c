/*
 * Registers a new user through the account API. RegisterRequest keeps the caller's RegisterInfo by
 * reference, and doRun reads its fields only when the use case runs. doRun packs all nine fields
 * into RegisterParams and sends them. An OK error status becomes onSuccess with an empty
 * RegisterResponse; any other status becomes onError with the code and text.
 */
package com.bralevex.tcbox.flashdrawer.staff.account.usecase;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.service.registry.RegisterRequest.RegisterParams;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.staff.account.model.RegisterInfo;

/**
 * 用户注册.
 */
public final class RegisterUseCase extends UseCase<RegisterUseCase.RegisterRequest,
        RegisterUseCase.RegisterResponse> {
    private final AccountApi repository;

    public RegisterUseCase(AccountApi repository) {
        this.repository = repository;
    }

    @Override
    protected void doRun(RegisterRequest requestValues) {
        RegisterInfo info = requestValues.registerInfo;
        // The arguments are positional Strings: user name, real name, password, company, taxpayer
        // id, contact name, contact phone, licence path, captcha. Swapping two of them still
        // compiles, so keep this order matched to RegisterParams.
        RegisterParams params = new RegisterParams(
                info.userName, info.realName, info.password,
                info.company, info.nsrSbh,
                info.contactName, info.contactPhone,
                info.yyZzPath,
                info.captcha);

        // This call passes null as the second argument where the other account use cases pass a
        // fresh UserInfo.
        Response responseValues = repository.request(params, null);
        if (responseValues.error.isOK())
            getUseCaseCallback().onSuccess(new RegisterResponse());
        else
            getUseCaseCallback().onError(responseValues.error.code, responseValues.error.text);
    }

    public static class RegisterRequest implements RequestValues {
        public final RegisterInfo registerInfo;

        /**
         * The info is not copied, so changes made to it before the use case runs are what get
         * sent.
         */
        public RegisterRequest(@NonNull RegisterInfo info) {
            this.registerInfo = info;
        }
    }

    public class RegisterResponse implements ResponseValues {
    }
}
