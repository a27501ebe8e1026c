/*
 * Maps each request-parameter class to the one RequestService instance that handles it, so a
 * caller can find the service from the type of its params object. The map is filled once in the
 * static initializer and is shared by all callers for the life of the process.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {

    private static final Map<Class, RequestService> services;

    static {
        // Each service is a single shared instance, reused for every request of its parameter
        // type.
        services = new HashMap<>();

        registerService(RoleManageRequest.Params.class,
                new RoleManageRequest());

        registerService(LoginRequest.LoginParams.class,
                new LoginRequest());

        registerService(LogoutRequest.LogoutParams.class,
                new LogoutRequest<>());

        registerService(RoleSearchRequest.Params.class,
                new RoleSearchRequest());

        registerService(MerchantSearchRequest.MerchantSearchParams.class,
                new MerchantSearchRequest());

        registerService(StoreManageRequest.Params.class,
                new StoreManageRequest());

        registerService(UpdatePasswordRequest.UpdatePasswordParams.class,
                new UpdatePasswordRequest<>());

        registerService(BusinessStatusRequest.BusinessStatusParams.class,
                new BusinessStatusRequest<>());

        registerService(RegisterRequest.RegisterParams.class,
                new RegisterRequest<>());

        registerService(CaptchaRequest.CaptchaParams.class,
                new CaptchaRequest());

        registerService(FindPasswordRequest.FindPasswordParams.class,
                new FindPasswordRequest<>());

        registerService(StaffManageRequest.Params.class,
                new StaffManageRequest());

        registerService(TerminalManageRequest.TerminalManageParams.class,
                new TerminalManageRequest());

        registerService(ResetPasswordRequest.ResetPasswordParams.class,
                new ResetPasswordRequest<>());
    }

    public static void registerService(Class cls, RequestService service) {
        // Registering a class that is already present replaces its service, because HashMap.put
        // overwrites the old value.
        services.put(cls, service);
    }

    public static RequestService getService(Class cls) {
        // Lookup is by exact Class, so a subclass of a params type, or any unregistered class,
        // returns null.
        return services.get(cls);
    }
}
