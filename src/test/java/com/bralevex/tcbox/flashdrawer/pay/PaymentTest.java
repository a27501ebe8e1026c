package com.bralevex.tcbox.flashdrawer.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bralevex.tcbox.flashdrawer.AppSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.cashier.ui.CashierActivity;
import com.bralevex.tcbox.flashdrawer.pay.cashier.ui.ScanPayActivity;
import com.bralevex.tcbox.flashdrawer.pay.detail.ui.RecordDetailActivity;
import com.bralevex.tcbox.flashdrawer.pay.records.ui.RecordsActivity;
import com.bralevex.tcbox.flashdrawer.pay.refundorder.ui.RefundorderAcitivy;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.flashdrawer.pay.usecase.RefundPayment;
import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import com.google.zxing.activity.CaptureActivity;

import standin.PaymentService;
import standin.StandIns;

/**
 * Charge, query and refund through the pay use cases and PayClient, and the record detail screen,
 * against the payment stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @After
    public void unpaid() {
        PaymentService.paid = false;
        // ButterKnife's click debouncing re-enables clicks from the main loop.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUnpaidChargeStaysWaitingAndCannotBeRefunded() throws Exception {
        OrderResult order = charge();
        assertEquals("p", order.getTxnStatus());
        assertEquals("p", query(order.getBizOrderNumber()).getTxnStatus());
        assertEquals("1003", refund(order.getBizOrderNumber(), "1.00"));
    }

    @Test
    public void theRecordsPageDownloadsTheBill() throws Exception {
        int downloads = PaymentService.billDownloads;
        Robolectric.buildActivity(RecordsActivity.class).setup();
        waitFor(() -> PaymentService.billDownloads == downloads + 1);
    }

    @Test
    public void theCashierChargesTheScannedCodeOfAPaidCustomer() throws Exception {
        PaymentService.paid = true;
        scanAndCharge(Robolectric.buildActivity(CashierActivity.class).setup().get());
        waitFor(() -> "收款完成，是否继续收款?".equals(dialogText(R.id.dialog_content)));
    }

    @Test
    public void theCashierTakesThePayWayPickedAndKeepsOneWayPicked() throws Exception {
        CashierActivity activity = Robolectric.buildActivity(CashierActivity.class).setup().get();
        activity.findViewById(R.id.tv_selet).performClick();
        ShadowLooper.idleMainLooper();
        View ways = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        AppSession.row(ways, "支付宝").performClick();
        assertEquals("使用支付宝收款，", ((TextView) activity.findViewById(R.id.tv_seleted)).getText().toString());
        activity.findViewById(R.id.tv_selet).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) AppSession.row(ways, "支付宝").findViewById(R.id.btnSelet)).isChecked());
        assertFalse(((RadioButton) AppSession.row(ways, "微信").findViewById(R.id.btnSelet)).isChecked());
    }

    @Test
    public void scanPayChargesTheAmountAlone() throws Exception {
        PaymentService.paid = true;
        scanAndCharge(Robolectric.buildActivity(ScanPayActivity.class).setup().get());
        waitFor(() -> "收款 ￥8.80，是否继续收款?".equals(dialogText(R.id.dialog_content)));
    }

    @Test
    public void theRefundSearchAsksForAnOrderDateFirst() throws Exception {
        RefundorderAcitivy activity = Robolectric.buildActivity(RefundorderAcitivy.class).setup().get();
        activity.findViewById(R.id.scan).performClick();
        assertEquals("请先选择订单时间", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.starttime).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.starttime)).getText().length() > 0);
    }

    /** Enters 8.80, taps pay and hands the scanner's result (a customer's pay code) back. */
    private static void scanAndCharge(Activity activity) {
        ((EditText) activity.findViewById(R.id.amount)).setText("8.80");
        activity.findViewById(R.id.to_pay).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "134567890123456789".getBytes()));
    }

    private static CharSequence dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void aPaidChargeShowsInItsDetailAndIsRefundedThere() throws Exception {
        PaymentService.paid = true;
        OrderResult order = charge();
        assertEquals("s", order.getTxnStatus());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class)
                .putExtra("BizOrderNumber", order.getBizOrderNumber());
        RecordDetailActivity activity = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        final View refund = activity.findViewById(R.id.tvRefundorder);
        waitFor(() -> refund.getVisibility() == View.VISIBLE);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        refund.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("12.50", ((EditText) dialog.findViewById(R.id.amount)).getText().toString());
        dialog.findViewById(R.id.button_right).performClick();
        waitFor(() -> "退款完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("r", query(order.getBizOrderNumber()).getTxnStatus());
    }

    private static OrderResult charge() throws Exception {
        Result<QrcodePay.QrcodePayResponse> result = run(new QrcodePay(), new QrcodePay.QrcodePayRequest(
                "134567890123456789", 12.5, QrcodePay.QrcodePayRequest.WALLET_WENXIN, ""));
        assertNotNull(result.error, result.value);
        return result.value.result;
    }

    private static OrderResult query(String orderNumber) throws Exception {
        Result<PaymentQuery.PaymentQueryResponse> result =
                run(new PaymentQuery(), new PaymentQuery.PaymentQueryRequest(orderNumber));
        assertNotNull(result.error, result.value);
        return result.value.returnValue.value;
    }

    /** Returns "" when the refund went through, else the server's code. */
    private static String refund(String orderNumber, String amount) throws Exception {
        Result<RefundPayment.RefundPaymentResponse> result =
                run(new RefundPayment(), new RefundPayment.RefundPaymentRequest(orderNumber, amount));
        return result.value != null ? "" : result.code;
    }

    private static <Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> Result<P> run(
            UseCase<Q, P> useCase, Q request) throws Exception {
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
        waitFor(() -> result.done);
        return result;
    }

    private static final class Result<P> {
        volatile boolean done;
        volatile P value;
        volatile String code;
        volatile String error;
    }
}
