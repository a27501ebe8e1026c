package com.bralevex.tcbox.flashdrawer.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.flashdrawer.pay.usecase.RefundPayment;
import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.PaymentService;
import standin.StandIns;

/** Charge, query and refund through the pay use cases and PayClient, against the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @After
    public void unpaid() {
        PaymentService.paid = false;
    }

    @Test
    public void anUnpaidChargeStaysWaitingAndCannotBeRefunded() {
        OrderResult order = charge();
        assertEquals("p", order.getTxnStatus());
        assertEquals("p", query(order.getBizOrderNumber()).getTxnStatus());
        assertEquals("1003", refund(order.getBizOrderNumber(), "1.00"));
    }

    @Test
    public void aPaidChargeCompletesAndItsRefundIsRecorded() {
        PaymentService.paid = true;
        OrderResult order = charge();
        assertEquals("s", order.getTxnStatus());
        assertEquals("12.50", order.getTotalSrcAmt());
        assertEquals("", refund(order.getBizOrderNumber(), "12.50"));
        assertEquals("r", query(order.getBizOrderNumber()).getTxnStatus());
    }

    private static OrderResult charge() {
        Result<QrcodePay.QrcodePayResponse> result = run(new QrcodePay(), new QrcodePay.QrcodePayRequest(
                "134567890123456789", 12.5, QrcodePay.QrcodePayRequest.WALLET_WENXIN, ""));
        assertNotNull(result.error, result.value);
        return result.value.result;
    }

    private static OrderResult query(String orderNumber) {
        Result<PaymentQuery.PaymentQueryResponse> result =
                run(new PaymentQuery(), new PaymentQuery.PaymentQueryRequest(orderNumber));
        assertNotNull(result.error, result.value);
        return result.value.returnValue.value;
    }

    /** Returns "" when the refund went through, else the server's code. */
    private static String refund(String orderNumber, String amount) {
        Result<RefundPayment.RefundPaymentResponse> result =
                run(new RefundPayment(), new RefundPayment.RefundPaymentRequest(orderNumber, amount));
        return result.value != null ? "" : result.code;
    }

    private static <Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> Result<P> run(
            UseCase<Q, P> useCase, Q request) {
        final Result<P> result = new Result<>();
        UseCaseProvider.provideUseCaseHandler().execute(useCase, request, new UseCase.UseCaseCallback<P>() {
            @Override
            public void onSuccess(P response) {
                result.value = response;
                result.done = true;
            }

            @Override
            public void onError(int code, String message) {
                result.code = String.valueOf(code);
                result.error = message;
                result.done = true;
            }
        });
        for (int i = 0; i < 200 && !result.done; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    private static final class Result<P> {
        volatile boolean done;
        volatile P value;
        volatile String code;
        volatile String error;
    }
}
