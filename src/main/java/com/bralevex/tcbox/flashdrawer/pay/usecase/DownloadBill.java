/*
 * Runs the bill download call. doRun passes the request's params, with PayResultBase as the
 * expected result type, to the shared PayClient. It then reports either the error code and text or
 * the whole Response to the use case callback. The request has no constructor, so the caller must
 * set params before running.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.client.PayClient;
import com.bralevex.tcbox.flashdrawer.pay.request.PayRequestBase;
import com.bralevex.tcbox.flashdrawer.pay.result.PayResultBase;

/**
 * Download bill
 */
public class DownloadBill extends UseCase<DownloadBill.DownloadBillRequest,
        DownloadBill.DownloadBillResponse> {

    @Override
    protected void doRun(DownloadBillRequest request) {
        Response<PayResultBase> returnValue =
                PayClient.getInstance().onCallApi(PayResultBase.class, request.params);
        ErrorInfo errorInfo = returnValue.error;
        // Exactly one of onError or onSuccess is called per run.
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new DownloadBillResponse(returnValue));
        }
    }

    public static class DownloadBillRequest implements RequestValues {
        public PayRequestBase params;
    }

    public static class DownloadBillResponse implements ResponseValues {
        public Response<PayResultBase> returnValue;

        public DownloadBillResponse(Response<PayResultBase> returnValue) {
            this.returnValue = returnValue;
        }
    }
}
