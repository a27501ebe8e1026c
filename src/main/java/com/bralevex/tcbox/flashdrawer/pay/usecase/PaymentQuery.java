/*
 * Queries a payment by order number. The request wraps the number in OrderNumberParams, and doRun
 * sends it through the shared PayClient, expecting an OrderResult. The callback then gets either
 * the error code and text or the whole Response.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.client.PayClient;
import com.bralevex.tcbox.flashdrawer.pay.request.OrderNumberParams;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;

/**
 * Payment Query
 */
public class PaymentQuery extends UseCase<PaymentQuery.PaymentQueryRequest,
        PaymentQuery.PaymentQueryResponse> {
    @Override
    protected void doRun(PaymentQueryRequest request) {
        Response<OrderResult> returnValue =
                PayClient.getInstance().onCallApi(OrderResult.class, request.params);
        ErrorInfo errorInfo = returnValue.error;
        // Only one callback fires per run; on success the Response is passed on as it is, with its
        // error field included, rather than unwrapped to its value.
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new PaymentQueryResponse(returnValue));
        }
    }

    public static class PaymentQueryRequest implements RequestValues {
        public OrderNumberParams params;

        public PaymentQueryRequest(String orderNumber) {
            params = new OrderNumberParams(orderNumber);
        }
    }

    public static class PaymentQueryResponse implements ResponseValues {
        public Response<OrderResult> returnValue;

        public PaymentQueryResponse(Response<OrderResult> returnValue) {
            this.returnValue = returnValue;
        }
    }
}
