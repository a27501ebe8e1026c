/*
 * Walks the apply flow of InvoiceGoRedActivity and hands over to MessageFillActivity through the
 * intent the page starts. In the first test a type 004 invoice is issued, the page is switched to
 * type 004, and the original is queried by code and number until exactly one result shows. In the
 * second test the apply way is chosen from a MaterialDialog, which disables the code field, and
 * the form opens with its already-deducted choice checked. Both tests start with
 * AppSession.startApp and InvoiceDesk.connectApp.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A red-letter table applied for on InvoiceGoRedActivity's pages: a special invoice issued from
 * the device's 004 stock is found on the apply page and its table is filled in and uploaded; a
 * buyer who has deducted the tax applies with no original, and the table says which way it is.
 */
@RunWith(RobolectricTestRunner.class)
public class RubricApplyTest {

    @Test
    public void tableIsAppliedForAgainstAnIssuedSpecialInvoice() throws Exception {
        AppSession.startApp();
        InvoiceDesk.connectApp();
        BaseAppContext app = BaseAppContext.getInstance();
        // The original is issued first, at 113.00 and rate 13, so the later query has something to
        // find.
        TaxInvoice blue = InvoiceDesk.issue(app.getUseCaseHub(),
                InvoiceDesk.form(app.getTaxHostInfo().getTaxDiskInfo(), "004", "咨询费", "113.00", "13"));
        // The type is switched only after issuing and before the page is launched.
        app.onFpLxChanged("004");

        final InvoiceGoRedActivity red = AppSession.launch(InvoiceGoRedActivity.class, null);
        red.findViewById(R.id.apply).performClick();
        // The apply page's views exist only after the click, so the test waits for nextStep before
        // typing into its fields.
        AppSession.waitFor(() -> red.findViewById(R.id.nextStep) != null);
        ((TextView) red.findViewById(R.id.invoiceCode)).setText(blue.code);
        ((TextView) red.findViewById(R.id.invoiceNumber)).setText(blue.number);
        red.findViewById(R.id.query).performClick();
        // Exactly one result means the single issued invoice matched.
        AppSession.waitFor(() -> ((RecyclerView) red.findViewById(R.id.resultList)).getAdapter().getItemCount() == 1);
        red.findViewById(R.id.nextStep).performClick();

        // The form is launched with the intent the page started on nextStep.
        final MessageFillActivity form = AppSession.launch(MessageFillActivity.class, shadowOf(red).getNextStartedActivity());
        form.findViewById(R.id.next).performClick();
        // contentEquals compares with the button's CharSequence label; the label becoming 完成 marks
        // the end of the upload.
        AppSession.waitFor(() -> "完成".contentEquals(((TextView) form.findViewById(R.id.next)).getText()));
    }

    @Test
    public void deductedBuyerAppliesWithoutTheOriginal() throws Exception {
        AppSession.startApp();
        InvoiceDesk.connectApp();
        BaseAppContext.getInstance().onFpLxChanged("004");
        final InvoiceGoRedActivity red = AppSession.launch(InvoiceGoRedActivity.class, null);
        red.findViewById(R.id.apply).performClick();
        // Waits for the apply page before opening the way picker.
        AppSession.waitFor(() -> red.findViewById(R.id.applyWayLayout) != null);
        red.findViewById(R.id.applyWayLayout).performClick();
        final RecyclerView ways = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The row is looked up by its label inside the dialog's list and waited for, since the
        // list can still be empty.
        AppSession.waitFor(() -> AppSession.row(ways, "购方申请(已抵扣)") != null);
        AppSession.row(ways, "购方申请(已抵扣)").performClick();
        // With this way chosen the code field is disabled.
        assertFalse(red.findViewById(R.id.invoiceCode).isEnabled());
        red.findViewById(R.id.nextStep).performClick();

        final MessageFillActivity form = AppSession.launch(MessageFillActivity.class, shadowOf(red).getNextStartedActivity());
        // The choice made on the apply page is carried into the form's radio button.
        AppSession.waitFor(() -> ((RadioButton) form.findViewById(R.id.alreadyDiscount)).isChecked());
    }
}
