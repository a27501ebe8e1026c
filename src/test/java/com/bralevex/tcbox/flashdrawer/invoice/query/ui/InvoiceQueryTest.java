/*
 * Each test builds its own InvoiceDesk, issues one invoice through it, then wires the real query
 * presenters to desk.hub. Each presenter gets a view made by InvoiceDesk.Shown.view, which records
 * the view's calls so the test can await one by name and read its arguments. The first test finds
 * the invoice by code and number range, then by date span. The second test drives the detail
 * presenter through start, reprint and void, then looks the invoice up by number to read its new
 * state. The tests share nothing, since each makes a new desk.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An invoice issued on the stand-in device is found by number and by date, opened, reprinted and
 * voided through the query pages' presenters.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceQueryTest {

    @Test
    public void issuedInvoiceIsFoundByNumberAndByDate() {
        InvoiceDesk desk = new InvoiceDesk();
        TaxInvoice issued = desk.issue(desk.form("007", "餐费", "113.00"));

        InvoiceDesk.Shown byNumber = new InvoiceDesk.Shown();
        // The issued number is passed as both ends of the range, so the lookup asks for exactly
        // that one invoice.
        new InvoiceQueryPresenterImpl(desk.hub, InvoiceDesk.Shown.view(InvoiceQueryContract3.View2.class, byNumber))
                .doQueryInvoice("007", issued.code, issued.number, issued.number);
        // Argument 0 of the recorded showQueryInfo call is the list of matches.
        List<TaxInvoice> found = (List<TaxInvoice>) byNumber.await("showQueryInfo")[0];
        assertEquals(1, found.size());
        assertEquals(issued.number, found.get(0).number);
        // toPlainString is compared, so the total must come back at scale 2: "113.00", not 113 or
        // 113.0.
        assertEquals("113.00", found.get(0).totalAmount.toPlainString());

        InvoiceDesk.Shown byDate = new InvoiceDesk.Shown();
        new QueryInvoicePresenter(desk.hub, InvoiceDesk.Shown.view(InvoiceQueryContract2.QueryView.class, byDate))
                .doQueryInvoice("007", new Date(), new Date());
        List<TaxInvoice> today = (List<TaxInvoice>) byDate.await("showQueryInfo")[0];
        boolean listed = false;
        for (TaxInvoice invoice : today) {
            listed |= invoice.number.equals(issued.number);
        }
        assertTrue(listed);
    }

    @Test
    public void detailReprintsAndVoidsTheInvoice() {
        InvoiceDesk desk = new InvoiceDesk();
        TaxInvoice issued = desk.issue(desk.form("007", "办公用品", "56.50"));

        InvoiceDesk.Shown detail = new InvoiceDesk.Shown();
        InvoiceQueryPresenter presenter = new InvoiceQueryPresenter(desk.hub, issued,
                InvoiceDesk.Shown.view(InvoiceQueryContract.View2.class, detail));
        presenter.start();
        // start loads the invoice into the page. setTaxInvoice receives the view model, whose fphm
        // must equal the number and whose state is 0 while the invoice is fresh.
        TaxInvoiceModel shown = (TaxInvoiceModel) detail.await("setTaxInvoice")[0];
        assertEquals(issued.number, shown.fphm);
        assertEquals(0, shown.state);

        presenter.doPrintInvoiceNumber(0, issued.code, issued.number, issued.fplxdm);
        // After the reprint the test expects showPrintInfo's first argument to be null.
        assertNull(detail.await("showPrintInfo")[0]);

        // The void passes an empty string as its third argument and the amount as text;
        // showFpZfSuccess must follow.
        presenter.doNullCalcel(issued.code, issued.number, "", issued.fplxdm, issued.amount.toString());
        detail.await("showFpZfSuccess");

        InvoiceDesk.Shown again = new InvoiceDesk.Shown();
        new InvoiceQueryPresenterImpl(desk.hub, InvoiceDesk.Shown.view(InvoiceQueryContract3.View2.class, again))
                .doQueryInvoice("007", issued.code, issued.number, issued.number);
        List<TaxInvoice> found = (List<TaxInvoice>) again.await("showQueryInfo")[0];
        // The same number lookup now returns state 3, so the void was stored by the hub, not only
        // shown on the page.
        assertEquals(3, found.get(0).state);
    }
}
