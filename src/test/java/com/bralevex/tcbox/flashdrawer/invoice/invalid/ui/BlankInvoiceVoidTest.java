/*
 * Hosts InvalidInvoiceFragment in a plain AppCompatActivity, builds InvalidInvoicePresenter for it
 * on a fresh InvoiceDesk hub, and reads the number view. The page is given type 007 and queried,
 * then void is clicked, and the number that replaces the old one must be exactly one higher.
 */
package com.bralevex.tcbox.flashdrawer.invoice.invalid.ui;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

/** The blank-stock void page: it shows the current code and number, voids it, and shows the next. */
@RunWith(RobolectricTestRunner.class)
public class BlankInvoiceVoidTest {

    @Test
    public void currentBlankInvoiceIsVoidedAndTheNextComesUp() {
        InvoiceDesk desk = new InvoiceDesk();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InvalidInvoiceFragment page = InvalidInvoiceFragment.newInstance();
        // The presenter is not kept; only the page is used afterwards.
        new InvalidInvoicePresenter(desk.hub, page);
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final TextView number = (TextView) page.getView().findViewById(R.id.invoiceNumber);

        page.onFpLxChanged("007");
        page.queryItem();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return number.length() > 0;
            }
        });
        // The number is kept as text so the change can be detected.
        final String voided = number.getText().toString();

        page.getView().findViewById(R.id.invalid).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !number.getText().toString().equals(voided);
            }
        });
        // parseLong drops leading zeros: a voided 00000041 must be followed by 42.
        assertEquals(Long.parseLong(voided) + 1, Long.parseLong(number.getText().toString()));
    }
}
