/*
 * One presenter with a recorded view is called in a fixed order: count, upload, count again. Each
 * result is read by awaiting the matching view call. The desk issues an invoice first, so the
 * first count is above zero.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.invoice.model.Counter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The unsent-invoices page: an issued invoice is counted as unsent, uploaded, and the count drops to 0. */
@RunWith(RobolectricTestRunner.class)
public class UnsentInvoiceTest {

    @Test
    public void unsentInvoicesAreCountedAndUploaded() {
        InvoiceDesk desk = new InvoiceDesk();
        desk.issue(desk.form("007", "餐费", "33.90"));

        InvoiceDesk.Shown page = new InvoiceDesk.Shown();
        UnsentInvoicePresenter presenter = new UnsentInvoicePresenter(desk.hub,
                InvoiceDesk.Shown.view(UnsentInvoiceContract.View2.class, page));
        presenter.doQueryWscFp("007");
        assertTrue(((Counter) page.await("showWscFpInfo")[0]).count > 0);

        presenter.doUploadInvoice("007", 0);
        // Waiting for showUploadSuccess before the second count makes that count read the state
        // after the upload, which must be 0.
        page.await("showUploadSuccess");
        presenter.doQueryWscFp("007");
        assertEquals(0, ((Counter) page.await("showWscFpInfo")[0]).count);
    }
}
