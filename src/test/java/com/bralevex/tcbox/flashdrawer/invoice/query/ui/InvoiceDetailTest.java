/*
 * Issues a type 007 invoice at 56.50, reads it back from the device with a query by code and
 * number, and opens InvoiceDetailActivity on it. The invoice goes in as the invoce_detail extra
 * with TYPE 0, and the test checks the seal, buyer and seller views inside the
 * id_invoice_detail_normal layout.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

import static org.junit.Assert.assertEquals;

/** The detail screen of an ordinary invoice found on the device: it opens under its seal, buyer and seller each in their rows. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailTest {

    @Test
    public void detailShowsBuyerAndSellerInTheirRowsUnderTheSeal() throws Exception {
        AppSession.startApp();
        InvoiceDesk.connectApp();
        BaseAppContext app = BaseAppContext.getInstance();
        // The invoice is issued and then queried again, so the screen shows the stored copy.
        TaxInvoice issued = InvoiceDesk.issue(app.getUseCaseHub(),
                InvoiceDesk.form(app.getTaxHostInfo().getTaxDiskInfo(), "007", "办公用品", "56.50", "13"));
        QueryInvoiceList.Response found =
                AppSession.run(new QueryInvoiceList.Request("007", issued.code, issued.number, issued.number));

        final InvoiceDetailActivity detail = AppSession.launch(InvoiceDetailActivity.class,
                new Intent().putExtra("invoce_detail", found.invoiceList.get(0)).putExtra("TYPE", 0));
        final View preview = detail.findViewById(R.id.id_invoice_detail_normal);
        // The names are read only after the seal is shown.
        AppSession.waitFor(() -> preview.findViewById(R.id.invoice_seal).isShown());
        assertEquals("上海示例餐饮有限公司", ((TextView) preview.findViewById(R.id.buyer_name)).getText().toString());
        // The seller row must match the seller name that TaxDeviceStandIn.NSRMC holds.
        assertEquals(TaxDeviceStandIn.NSRMC, ((TextView) preview.findViewById(R.id.seller_name)).getText().toString());
    }
}
