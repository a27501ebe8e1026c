/*
 * Registers one instance of each of four request services with ServiceRegistry in a static block,
 * which runs once when the class is first initialized.
 */
package com.bralevex.tcbox.client.service.request;

import com.bralevex.tcbox.client.service.ServiceRegistry;

public final class ServiceBootstrap {

    static {
        ServiceRegistry.registerService(new SpbmListRequest());
        ServiceRegistry.registerService(new SpbmSzRequest());
        ServiceRegistry.registerService(new SpbmNameRequest());
        ServiceRegistry.registerService(new SetDefaultGoodsRequest());
    }
}
