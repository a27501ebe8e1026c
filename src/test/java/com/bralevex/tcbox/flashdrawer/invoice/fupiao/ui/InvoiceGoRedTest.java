/*
 * Issues a type 025 invoice through the hub, finds it on InvoiceGoRedActivity by entering its
 * number and scanning, then issues its negation on FillOutActivity. Only after both invoices exist
 * does the test query the original again and expect no amount left to redden. The hub obtained at
 * the start is reused for the final query, and that query's callback writes its answer into a
 * one-slot array that InvoiceDesk.awaitOn is given.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Intent;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryOriginalInvoice;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

/**
 * Reddening a roll-paper invoice from InvoiceGoRedActivity: the original is found, the negative
 * invoice is issued on FillOutActivity, and nothing of the original is left to redden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class InvoiceGoRedTest {

    @BeforeClass
    public static void standIns() {
        // Runs once before the test in this class.
        StandIns.start();
    }

    @Test
    public void originalIsFoundAndItsNegativeIssued() {
        InvoiceDesk.connectApp();
        UseCaseRegistry hub = BaseAppContext.getInstance().getUseCaseHub();
        // The original is issued directly through the hub with an amount of 106.00 at rate 6,
        // before any screen is opened.
        TaxInvoice blue = InvoiceDesk.issue(hub, InvoiceDesk.form(
                BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo(), "025", "工作餐", "106.00", "6"));

        final InvoiceGoRedActivity red = Robolectric.buildActivity(InvoiceGoRedActivity.class).setup().get();
        final TextView code = (TextView) red.findViewById(R.id.code);
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return code.length() > 0;
            }
        });
        // The page's code must match the invoice just issued, which shows it read the current
        // stock.
        assertEquals(blue.code, code.getText().toString());
        ((TextView) red.findViewById(R.id.startnumber)).setText(blue.number);
        // Scan is clicked only after the number has been typed.
        red.findViewById(R.id.scan).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both conditions are needed: the button can exist disabled or hidden until the
                // original has been found.
                return red.findViewById(R.id.nextstep).isEnabled()
                        && red.findViewById(R.id.nextstep).getVisibility() == android.view.View.VISIBLE;
            }
        });

        // The form is behind the registration check (TaxSettingsCheck), so it starts directly with
        // what the next step hands it: the original the page found, negated.
        QueryInvoiceList.Response found = AppSession.run(new QueryInvoiceList.Request("025", blue.code, blue.number, blue.number));
        // The form receives the original as stored on the device, negated, under the invoiceForm
        // key.
        Intent form = new Intent(red, FillOutActivity.class).putExtra("invoiceForm", found.invoiceList.get(0).negate());
        final FillOutActivity fillOut = Robolectric.buildActivity(FillOutActivity.class, form).setup().get();
        // Issuing waits until the form has its own number.
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) fillOut.findViewById(R.id.invoiceNumber)).length() > 0;
            }
        });
        ((TextView) fillOut.findViewById(R.id.invoice_get_name)).setText("李四");
        InvoiceDesk.makeInvoice(fillOut);
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());

        // The slot holds the remaining amount on success or the message string on error, so an
        // error turns into a ClassCastException at the final cast.
        final Object[] left = new Object[1];
        hub.execute(new QueryOriginalInvoice.QueryOriginalInvoiceRequest("025", blue.code, blue.number),
                new UseCase.UseCaseCallback<QueryOriginalInvoice.QueryOriginalInvoiceResponse>() {
                    @Override
                    public void onSuccess(QueryOriginalInvoice.QueryOriginalInvoiceResponse response) {
                        left[0] = response.hzJeInfo.hzJe;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        left[0] = message;
                    }
                });
        InvoiceDesk.awaitOn(left);
        // compareTo with zero means any scale of zero passes, so 0.00 counts as nothing left.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) left[0]));
    }
}
