/*
 * Builds an ApiRegistry preloaded with four entries, each tying a request params class to a URL
 * path under payment and a transaction code. Every createApiObtainer call returns a new registry.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase.api;

import com.bralevex.tcbox.flashdrawer.pay.request.OrderNumberParams;
import com.bralevex.tcbox.flashdrawer.pay.request.PayParams;
import com.bralevex.tcbox.flashdrawer.pay.request.PayRequestBase;
import com.bralevex.tcbox.flashdrawer.pay.request.RefundParams;

/**
 * {@link ApiRegistry} factory.
 *
 */

public class ApiObtainerFactory {
    public static ApiRegistry createApiObtainer() {
        ApiRegistry registry = new ApiRegistry();

        registerApis(registry);

        return registry;
    }

    private static void registerApis(ApiRegistry registry) {
        registry.registerApi(OrderNumberParams.class, new ApiModel(
                "payment/query",
                "SZZF005"
        ));

        registry.registerApi(PayParams.class, new ApiModel(
                "payment/reverse",
                "SZZF003"
        ));

        registry.registerApi(RefundParams.class, new ApiModel(
                "payment/refund",
                "SZZF011"
        ));

        // Lookup is by exact class name, so this entry answers only for PayRequestBase itself and
        // not for any subclass of it.
        registry.registerApi(PayRequestBase.class, new ApiModel(
                "payment/bill/download",
                "SZZF013"
        ));
    }
}
