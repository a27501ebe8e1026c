/*
 * Registers fourteen request services with ServiceRegistry once, when this class is initialised.
 * ServiceRegistry's own static block triggers this by creating an instance.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry;

public final class ServiceInitializer {

    static {
        // Each call derives the parameter class from the service, so a later service with the same
        // parameter class replaces an earlier one.
        ServiceRegistry.registerService(new SkpxxcxRequest());
        ServiceRegistry.registerService(new SksbbhRequest());
        ServiceRegistry.registerService(new TaxParamsSetting());
        ServiceRegistry.registerService(new TaxParamsQuery());
        ServiceRegistry.registerService(new EnterpriseInfoSetting());
        ServiceRegistry.registerService(new EnterpriseInfoQuery());
        ServiceRegistry.registerService(new SqInfoSetting());
        ServiceRegistry.registerService(new SqInfoQuery());
        ServiceRegistry.registerService(new KlbgRequest());
        ServiceRegistry.registerService(new BgzsklRequest());
        ServiceRegistry.registerService(new TccsjdztRequest());
        ServiceRegistry.registerService(new TccsqkRequest());
        ServiceRegistry.registerService(new CertificateQuery());
        ServiceRegistry.registerService(new DeviceStatusQuery());
    }
}
