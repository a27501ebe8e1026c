/*
 * Registers one instance each of six request services with the protocol-level ServiceRegistry when
 * this class is initialized. The full name is needed because this class has the same simple name.
 */
package com.bralevex.tcbox.taxdevice.api.request;

public final class ServiceRegistry {
    static {
        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new InvoiceVerifyService());
        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new InvoiceIssueService());
        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new InvoiceQuery());
        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new InvoiceSummaryService());

        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new RedInfoSubmit());
        com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry.registerService(new RedInfoQuery());
    }
}
