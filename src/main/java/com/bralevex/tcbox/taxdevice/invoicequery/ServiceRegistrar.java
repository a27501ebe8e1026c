/*
 * Registers one instance of each of the eight request services with ServiceRegistry from a static
 * initializer.
 */
package com.bralevex.tcbox.taxdevice.invoicequery;

import com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry;

public final class ServiceRegistrar {
    static {
        // This block runs once, when the class is first initialized, so the services are
        // registered only after something loads ServiceRegistrar.
        ServiceRegistry.registerService(new InvoiceListQuery());
        ServiceRegistry.registerService(new JkSjQuery());
        ServiceRegistry.registerService(new OperatorQuery());
        ServiceRegistry.registerService(new ConsigneeQuery());
        ServiceRegistry.registerService(new InvoiceApplyQuery());
        ServiceRegistry.registerService(new InvoiceSubmit());
        ServiceRegistry.registerService(new InvoiceCountQuery());
        ServiceRegistry.registerService(new InvoiceApplyRequest());
    }
}
