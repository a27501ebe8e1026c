/*
 * Starts a QR code payment. The request constructor fills a PayParams, and doRun sends it through
 * the shared PayClient, expecting an OrderResult. The callback then gets either the error code and
 * text or only the response's value, where the other payment use cases here pass the whole
 * Response.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.dialog.DateUtil;
import com.bralevex.tcbox.flashdrawer.pay.client.PayClient;
import com.bralevex.tcbox.flashdrawer.pay.request.PayParams;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;

/**
 * QR code payment
 */
public final class QrcodePay extends UseCase<QrcodePay.QrcodePayRequest, QrcodePay.QrcodePayResponse> {
    private static final String TAG = "a";

    @Override
    protected void doRun(QrcodePayRequest requestValues) {
        Response<OrderResult> returnValue =
                PayClient.getInstance().onCallApi(OrderResult.class, requestValues.payParams);
        ErrorInfo errorInfo = returnValue.error;
        if (errorInfo.hasError()) {
            getUseCaseCallback().onError(errorInfo.code, errorInfo.text);
        } else {
            getUseCaseCallback().onSuccess(new QrcodePayResponse(returnValue.value));
        }
    }

    public static class QrcodePayRequest implements RequestValues {
        public static int WALLET_ALIPAY = 1;
        public static int WALLET_WENXIN = 2;

        public PayParams payParams = new PayParams();

        /**
         * The first argument is stored as payParams.qrcode, and isAsynchronous is set to 0 for
         * every request built here.
         */
        public QrcodePayRequest(String mGoodsName, double amount, int payType, String mAttach) {
            payParams.qrcode = mGoodsName;
            payParams.srcAmt = amount;
            payParams.walletType = payType;
            payParams.isAsynchronous = 0;
            // The order number is the stamp string from DateUtil followed by a random integer from
            // 0 to 999, with no zero padding. For example, a draw of 7 adds one digit and a draw
            // of 734 adds three.
            payParams.bizOrderNumber = DateUtil.dateToStamp("yyyy-MM-dd HH:mm:ss")
                    + (int) (Math.random() * 1000);

        }
    }

    public static class QrcodePayResponse implements ResponseValues {
        public OrderResult result;

        public QrcodePayResponse(OrderResult result) {
            this.result = result;
        }
    }
}
