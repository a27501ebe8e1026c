/*
 * The use-case tests run QrcodePay and PaymentQuery through UseCaseProvider's handler via run. run
 * turns the callback into a Result that AppSession.waitFor polls. The screen tests build
 * activities with Robolectric, drive them by clicks, and read dialogs and toasts through
 * Robolectric's shadows. PaymentService.paid is static and decides whether a charge comes back
 * paid. Tests that need a paid order set it, and unpaid resets it after each test, so every test
 * starts unpaid. StandIns.start runs once for the whole class.
 */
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.pay.cashier.ui.CashierActivity;
import com.bralevex.tcbox.flashdrawer.pay.cashier.ui.ScanPayActivity;
import com.bralevex.tcbox.flashdrawer.pay.detail.ui.RecordDetailActivity;
import com.bralevex.tcbox.flashdrawer.pay.records.ui.RecordsActivity;
import com.bralevex.tcbox.flashdrawer.pay.refundorder.ui.RefundorderAcitivy;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;
import com.bralevex.tcbox.goods.service.TaxDeviceGoodsService;

import java.util.Calendar;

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


import androidx.test.platform.app.InstrumentationRegistry;
import com.google.zxing.activity.CaptureActivity;

import standin.PaymentService;
import standin.StandIns;

/**
 * Charge, query and refund through the pay use cases and PayClient, and the cashier, records,
 * refund search and record detail screens, against the payment stand-in.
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
    public void anUnpaidChargeStaysWaitingAndItsRefundIsRefused() throws Exception {
        OrderResult order = charge(12.5);
        // With paid false the charge's status is "p", and a query by its order number reports the
        // same.
        assertEquals("p", order.getTxnStatus());
        assertEquals("p", query(order.getBizOrderNumber()).getTxnStatus());
        // The refusal arrives later as a toast, so waitFor polls for it.
        refundOnDetail(order);
        waitFor(() -> "订单不可退款".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theRecordsPageListsAMadeOrderAndOpensIt() throws Exception {
        String number = charge(3.3).getBizOrderNumber();
        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        // The row is found by its text: the 3.3 charge shown with a plus sign and two decimals.
        View row = newestRow(activity, "+3.30");
        assertTrue(AppSession.hasText(row, "微信") && AppSession.hasText(row, "等待支付"));
        row.performClick();
        // The row click only records the detail intent. Its BizOrderNumber extra must be the
        // charged order's number.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(number, detail.getStringExtra("BizOrderNumber"));
    }

    @Test
    public void theCashierChargesTheGoodsPickedFromTheMerchantsGoods() throws Exception {
        // The device goods service an earlier test's app made would keep that app's device.
        TaxDeviceGoodsService.destroyInstance();
        InvoiceDesk.connectApp();
        PaymentService.paid = true;
        CashierActivity activity = AppSession.launch(CashierActivity.class, null);
        RecyclerView goods = activity.findViewById(R.id.goodsList);
        // The goods list holds one row before anything is picked. Tapping it opens a picker dialog
        // of the merchant's goods.
        waitFor(() -> goods.getChildCount() == 1);
        goods.getChildAt(0).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.id_good_list);
        waitFor(() -> picker.getAdapter().getCount() > 0);
        // Picking the first entry fills the amount field with its price.
        picker.performItemClick(null, 0, 0);
        assertEquals("100.00", ((EditText) activity.findViewById(R.id.amount)).getText().toString());
        scanAndCharge(activity);
        // Back from the scanner the screen resumes and its rows are shown anew.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
        // After the resume the row shows the picked price of 100.00.
        assertEquals("100.00", ((TextView) goods.getChildAt(0).findViewById(R.id.id_good_price)).getText().toString());
        // With paid true, the finished charge ends in a dialog asking whether to take another
        // payment.
        waitFor(() -> "收款完成，是否继续收款?".equals(dialogText(R.id.dialog_content)));
    }

    @Test
    public void theCashierTakesThePayWayPickedAndKeepsOneWayPicked() throws Exception {
        CashierActivity activity = Robolectric.buildActivity(CashierActivity.class).setup().get();
        activity.findViewById(R.id.tv_selet).performClick();
        // The pay-way dialog is shown from the main loop, so the test idles before reading it.
        ShadowLooper.idleMainLooper();
        View ways = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        AppSession.row(ways, "支付宝").performClick();
        assertEquals("使用支付宝收款，", ((TextView) activity.findViewById(R.id.tv_seleted)).getText().toString());
        activity.findViewById(R.id.tv_selet).performClick();
        ShadowLooper.idleMainLooper();
        // Reopening the dialog shows the picked way checked and the other unchecked.
        assertTrue(((RadioButton) AppSession.row(ways, "支付宝").findViewById(R.id.btnSelet)).isChecked());
        assertFalse(((RadioButton) AppSession.row(ways, "微信").findViewById(R.id.btnSelet)).isChecked());
    }

    @Test
    public void scanPayChargesTheAmountAlone() throws Exception {
        PaymentService.paid = true;
        // ScanPayActivity charges a typed amount, with no goods picked.
        Activity activity = Robolectric.buildActivity(ScanPayActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.amount)).setText("8.80");
        scanAndCharge(activity);
        // The closing dialog repeats the typed amount.
        waitFor(() -> "收款 ￥8.80，是否继续收款?".equals(dialogText(R.id.dialog_content)));
    }

    @Test
    public void theRefundSearchAsksForADayAndListsItsOrders() throws Exception {
        charge(4.4);
        RefundorderAcitivy activity = Robolectric.buildActivity(RefundorderAcitivy.class).setup().get();
        activity.findViewById(R.id.scan).performClick();
        // A search before any day is picked is refused with this toast.
        assertEquals("请先选择订单时间", ShadowToast.getTextOfLatestToast());
        // Idling after each click lets the next click through.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.starttime).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        ((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.scan).performClick();
        newestRow(activity, "+4.40").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Taps pay and hands the scanner's result (a customer's pay code) back. */
    private static void scanAndCharge(Activity activity) {
        activity.findViewById(R.id.to_pay).performClick();
        // to_pay starts the scanner for a result, and the test answers in its place.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned code goes back as a byte array under the "result" extra with RESULT_OK.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "134567890123456789".getBytes()));
    }

    /** Scrolls the activity's list of orders to its last row, the newest, and returns that row. */
    private static View newestRow(Activity activity, String text) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // RecyclerView makes views only for rows on screen, so the list is scrolled to its last
        // row before AppSession.row looks for it there.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> AppSession.row(list, text) != null);
        return AppSession.row(list, text);
    }

    private static CharSequence dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has shown yet or the dialog lacks that view, so waitFor
        // keeps polling instead of throwing.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void aPaidChargeShowsInItsDetailAndIsRefundedThere() throws Exception {
        PaymentService.paid = true;
        OrderResult order = charge(12.5);
        // With paid true the status is "s"; after the refund below, a query reports "r".
        assertEquals("s", order.getTxnStatus());
        RecordDetailActivity activity = refundOnDetail(order);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The loaded detail lists at least one row.
        assertTrue(rows.getAdapter().getItemCount() > 0);
        waitFor(() -> "退款完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("r", query(order.getBizOrderNumber()).getTxnStatus());
    }

    /** Opens the order's detail, and once it has loaded taps 退款 and confirms its total. */
    private static RecordDetailActivity refundOnDetail(OrderResult order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class)
                .putExtra("BizOrderNumber", order.getBizOrderNumber());
        RecordDetailActivity activity = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        final View refund = activity.findViewById(R.id.tvRefundorder);
        // The refund entry shows only once the order has loaded, so the click waits for it.
        waitFor(() -> refund.getVisibility() == View.VISIBLE);
        refund.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog prefills the order's full amount. Both callers charge 12.5, shown as 12.50.
        assertEquals("12.50", ((EditText) dialog.findViewById(R.id.amount)).getText().toString());
        dialog.findViewById(R.id.button_right).performClick();
        return activity;
    }

    private static OrderResult charge(double amount) throws Exception {
        // The request takes the scanned code, the amount, the WALLET_WENXIN constant and an empty
        // fourth argument.
        Result<QrcodePay.QrcodePayResponse> result = run(new QrcodePay(), new QrcodePay.QrcodePayRequest(
                "134567890123456789", amount, QrcodePay.QrcodePayRequest.WALLET_WENXIN, ""));
        // The service's error message is the assertion message, so a failed call reports why.
        assertNotNull(result.error, result.value);
        return result.value.result;
    }

    private static OrderResult query(String orderNumber) throws Exception {
        Result<PaymentQuery.PaymentQueryResponse> result =
                run(new PaymentQuery(), new PaymentQuery.PaymentQueryRequest(orderNumber));
        assertNotNull(result.error, result.value);
        // The order sits under returnValue.value in the query response.
        return result.value.returnValue.value;
    }

    private static <Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> Result<P> run(
            UseCase<Q, P> useCase, Q request) throws Exception {
        final Result<P> result = new Result<>();
        // The callback may run on another thread. done is written after value or error, so once
        // done reads true the other field is already set.
        UseCaseProvider.provideUseCaseHandler().execute(useCase, request, new UseCase.UseCaseCallback<P>() {
            @Override
            public void onSuccess(P response) {
                result.value = response;
                result.done = true;
            }

            @Override
            public void onError(int code, String message) {
                result.error = message;
                result.done = true;
            }
        });
        // Blocks the test until either callback has run.
        waitFor(() -> result.done);
        return result;
    }

    /**
     * Holds one use-case outcome. Its fields are volatile so the polling thread sees the callback
     * thread's writes.
     */
    private static final class Result<P> {
        volatile boolean done;
        volatile P value;
        volatile String error;
    }
}
