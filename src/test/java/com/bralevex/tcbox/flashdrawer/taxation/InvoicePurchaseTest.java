/*
 * Tests invoice purchase on a connected tax device, mixing direct use-case calls through
 * AppSession.run with activity launches. setUp reads the invoice type code once the device is
 * connected, and every application and query in the tests passes it. apply submits an application
 * and returns its slXh. records, find and batch look up today's records by slXh and purchase
 * batches by fpdm; batch counts only batches whose gpzt is 0. last and tapDialog drive the lists
 * and the confirmation dialogs.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.InvoiceApplyData;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.ApplyInvoiceUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.QueryApplyListUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase.SubmitApplyListUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.InvoicePurchaseActivity;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply.ApplyInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail.ApplyDetailActivity;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryPurchaseInfoUseCase;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * Invoice purchase against the tax device stand-in: apply records (date range, back-out), the
 * apply form, the apply detail's confirm and the distribution of a confirmed batch.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicePurchaseTest {
    /**
     * DAY is a long, so 30 * DAY = 2,592,000,000 is computed in long arithmetic; as an int product
     * it would exceed Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private String type;

    @Before
    public void startApp() {
        AppSession.startApp();
        AppSession.connectTaxDevice();
        // Read after the device connects.
        type = BaseAppContext.getInstance().getFpLxDm();
    }

    @Test
    public void pendingApplicationIsListedInItsDateRangeAndBackedOut() throws Exception {
        String slXh = apply(7);
        QueryApplyListUseCase.ApplyListResult before = AppSession.run(new QueryApplyListUseCase.ApplyListParams(
                type, new Date(System.currentTimeMillis() - 30 * DAY), new Date(System.currentTimeMillis() - DAY)));
        assertTrue(find(before, slXh) == null);

        InvoicePurchaseActivity activity = AppSession.launch(InvoicePurchaseActivity.class, null);
        activity.findViewById(R.id.query).performClick();
        // The query reloads the list; last scrolls to the end first so the newest row is laid out
        // before it is searched.
        AppSession.waitFor(() -> last(activity, R.id.list, slXh) != null);
        // While this application is listed, the apply button is hidden; the wait below expects it
        // back once the backout removes the row.
        assertEquals(View.GONE, activity.findViewById(R.id.doApply).getVisibility());
        AppSession.row(activity, R.id.list, slXh).findViewById(R.id.backout).performClick();
        tapDialog(R.id.button_right);
        AppSession.waitFor(() -> AppSession.row(activity, R.id.list, slXh) == null
                && activity.findViewById(R.id.doApply).getVisibility() == View.VISIBLE);
    }

    @Test
    public void formLoadsTheHandlerAndRecipientAndSubmitsTheApplication() throws Exception {
        ApplyInvoiceActivity activity = AppSession.launch(ApplyInvoiceActivity.class, null);
        // The form is ready once the handler's ID number row appears.
        AppSession.waitFor(() -> AppSession.row(activity, R.id.fieldList, "110108199001010011") != null);
        // By post: the recipient the device holds fills the address.
        AppSession.row(activity, R.id.fieldList, "自行领取").findViewById(R.id.contentLayout).performClick();
        // The latest dialog is the pick-up way chooser; the test waits until at least two items
        // are laid out and takes the second (index 1).
        MaterialDialog ways = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppSession.waitFor(() -> ways.getRecyclerView().getChildCount() > 1);
        ways.getRecyclerView().getChildAt(1).performClick();
        // The address row shows once the recipient is loaded.
        AppSession.waitFor(() -> AppSession.row(activity, R.id.fieldList, "北京市海淀区示例路1号") != null);
        EditText quantity = (EditText) AppSession.row(activity, R.id.fieldList, "申领数量").findViewById(R.id.value);
        // The field gets focus before its text is set, as typing would give it.
        quantity.requestFocus();
        quantity.setText("33");
        activity.findViewById(R.id.doApply).performClick();
        tapDialog(R.id.button_right);
        // The activity finishing marks the submission done, and its result intent must carry
        // applied set to true.
        AppSession.waitFor(activity::isFinishing);

        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("applied", false));
        boolean listed = false;
        // The new record is recognised by its quantity of 33 among today's records.
        for (InvoiceApplyInfo info : records().applyInfoList) {
            listed |= info.slSl == 33;
        }
        assertTrue(listed);
    }

    @Test
    public void confirmingTheReceivedInvoicesOffersTheirBatchForDistribution() throws Exception {
        String slXh = apply(12);
        // This query's result is discarded; find works on the second one.
        records();
        InvoiceApplyInfo processed = find(records(), slXh);
        // The record reaches the detail page through the APPLY_INFO extra.
        Intent intent = new Intent().putExtra(ApplyDetailActivity.APPLY_INFO, processed);
        ApplyDetailActivity activity = AppSession.launch(ApplyDetailActivity.class, intent);
        activity.findViewById(R.id.doConfirm).performClick();
        tapDialog(R.id.button_right);
        AppSession.waitFor(activity::isFinishing);

        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("confirmed", false));
        // After confirming, a batch with the code of the first result line must be in the purchase
        // list with gpzt 0.
        assertTrue(batch(processed.slJgMx.get(0).fpDm) != null);
    }

    @Test
    public void distributedInvoicesGoIntoTheStockAndTheRestStays() throws Exception {
        String slXh = apply(20);
        records();
        InvoiceApplyInfo processed = find(records(), slXh);
        // Submitting the record's result lines confirms the batch directly, without the detail
        // page used in the previous test.
        AppSession.run(new SubmitApplyListUseCase.SubmitParams(type, slXh, processed.slJgMx));
        String fpdm = processed.slJgMx.get(0).fpDm;

        InvoicePurchaseActivity activity = AppSession.launch(InvoicePurchaseActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The pager's second page lists the batches to distribute; the wait holds until this
        // batch's row is laid out.
        AppSession.waitFor(() -> last(activity, R.id.resultList, fpdm) != null);
        EditText count = (EditText) AppSession.row(activity, R.id.resultList, fpdm).findViewById(R.id.invoiceQuantity);
        count.requestFocus();
        count.setText("5");
        AppSession.row(activity, R.id.resultList, fpdm).findViewById(R.id.networkInvoice).performClick();
        tapDialog(R.id.button_right);
        // 00000006 appears once 00000001 to 00000005 have been handed out, so the batch now starts
        // after the five.
        AppSession.waitFor(() -> AppSession.row(activity, R.id.resultList, "00000006") != null);

        // 20 applied minus 5 distributed leaves 15 in the batch.
        assertEquals("15", batch(fpdm).fs);
        QueryGpInfoUseCase.GpInfoResult stock = AppSession.run(new QueryGpInfoUseCase.GpInfoRequest(type));
        boolean stocked = false;
        for (InvoiceStock group : stock.gpInfoList) {
            // The stock must hold a group for this code that starts at 00000001 and holds 5
            // invoices.
            stocked |= fpdm.equals(group.fpdm) && group.qshm.equals("00000001") && group.fpfs == 5;
        }
        assertTrue(stocked);
    }

    /** Submits an application of this many invoices as the apply form does; returns its number. */
    private String apply(int quantity) {
        // Both type fields take the type code, and the quantity is the only value callers vary.
        InvoiceApplyData data = new InvoiceApplyData();
        data.fpLxDm = type;
        data.fpZlDm = type;
        data.quantity = quantity;
        data.date = new Date();
        data.zjLx = "201";
        data.zjHm = "110108199001010011";
        data.jbrXm = "张三";
        data.lpFs = InvoiceApplyData.APPLY_WAY_BY_SELF;
        data.slSm = "";
        ApplyInvoiceUseCase.ApplyResult result = AppSession.run(new ApplyInvoiceUseCase.ApplyParams(data));
        // The application number returned here is the key find looks records up by.
        return result.slXh;
    }

    private QueryApplyListUseCase.ApplyListResult records() {
        // From today to today, so the range holds the applications made during the test.
        return AppSession.run(new QueryApplyListUseCase.ApplyListParams(type, new Date(), new Date()));
    }

    private static InvoiceApplyInfo find(QueryApplyListUseCase.ApplyListResult records, String slXh) {
        for (InvoiceApplyInfo info : records.applyInfoList) {
            // Calling equals on the argument means a record with a null slXh is skipped rather
            // than throwing.
            if (slXh.equals(info.slXh)) {
                return info;
            }
        }
        return null;
    }

    private InvoiceBatch batch(String fpdm) {
        QueryPurchaseInfoUseCase.PurchaseInfoResult batches = AppSession.run(new QueryPurchaseInfoUseCase.PurchaseInfoRequest(type));
        for (InvoiceBatch batch : batches.purchaseNetInfoList) {
            // Only batches whose gpzt is 0 count; the method returns the first match or null.
            if (fpdm.equals(batch.fpdm) && batch.gpzt == 0) {
                return batch;
            }
        }
        return null;
    }

    /** The list's row showing this text, with the list scrolled to its end (where the newest record is). */
    private static View last(Activity activity, int listId, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Scrolls to the last position so the newest row is laid out before row searches the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return AppSession.row(activity, listId, text);
    }

    private static void tapDialog(int button) throws Exception {
        // Clicks the given button of the latest dialog, then passes once through waitFor before
        // the caller continues.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppSession.waitFor(() -> true);
    }
}
