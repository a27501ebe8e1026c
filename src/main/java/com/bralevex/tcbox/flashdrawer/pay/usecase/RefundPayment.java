/*
 * Requests a refund. The request builds RefundParams from an order number and an amount given as a
 * string, and doRun sends it through the shared PayClient, expecting a RefundResult. The callback
 * receives either the error code and text or the whole Response.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.client.PayClient;
import com.bralevex.tcbox.flashdrawer.pay.request.RefundParams;
import com.bralevex.tcbox.flashdrawer.pay.result.RefundResult;

/**
 * Refund payment
 */
public class RefundPayment extends UseCase<RefundPayment.RefundPaymentRequest,
        RefundPayment.RefundPaymentResponse> {

    @Override
    protected void doRun(RefundPaymentRequest request) {
        Response<RefundResult> returnValue =
                PayClient.getInstance().onCallApi(RefundResult.class, request.params);
        ErrorInfo errorInfo = returnValue.error;
        // One callback fires per run; the error branch passes only the code and text, while
        // success hands over the full Response for the caller to read.
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new RefundPaymentResponse(returnValue));
        }
    }

    public static class RefundPaymentRequest implements RequestValues {
        public RefundParams params;

        public RefundPaymentRequest(String orderNumber, String amount) {
            params = new RefundParams(orderNumber, amount);
        }
    }

    public static class RefundPaymentResponse implements ResponseValues {
        public Response<RefundResult> returnValue;

        public RefundPaymentResponse(Response<RefundResult> returnValue) {
            this.returnValue = returnValue;
        }
    }
}
