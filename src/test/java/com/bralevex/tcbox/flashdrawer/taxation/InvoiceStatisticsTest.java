/*
 * Issues one invoice of the statistics screen's own type through InvoiceDesk, then runs the
 * screen's search and compares the screen with what the use case reports. Two things are checked:
 * the stock count in qimkcfs equals the zsyfs that QueryGpInfoUseCase returns for the same type,
 * and one of the list's data rows carries the 13% rate label. The invoice has to be issued before
 * the search, so that the month has an amount under that rate to summarise.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.ui.InvoiceStatisticsActivity;
import com.bralevex.tcbox.taxation.model.InvoiceAmountSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

/** Invoice statistics: the month's summary of the chosen invoice type, with a row per tax rate. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceStatisticsTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void showsTheSummaryOfTheTypeForThisMonth() throws Exception {
        AppSession.connectTaxDevice();
        final InvoiceStatisticsActivity activity = AppSession.launch(InvoiceStatisticsActivity.class, null);
        // The invoice is issued under activity.getType(), so it falls into the type the screen
        // summarises; an amount of 113.00 at rate 13 is what the 13% row is looked for under.
        InvoiceDesk.issue(BaseAppContext.getInstance().getUseCaseHub(), InvoiceDesk.form(
                BaseAppContext.getInstance().getTaxHost().getTaxDiskInfo(), activity.getType(), "餐费", "113.00", "13"));
        activity.findViewById(R.id.searchInvoice).performClick();
        // The company name label filling in with NSRMC is taken as the sign that the search result
        // has arrived, and the reads below rely on it.
        AppSession.waitFor(() -> TaxDeviceStandIn.NSRMC.contentEquals(((TextView) activity.findViewById(R.id.qymc)).getText()));

        // The expected count comes from running the same query the screen depends on, not from a
        // fixed number.
        QueryGpInfoUseCase.GpInfoResult stock = AppSession.run(new QueryGpInfoUseCase.GpInfoRequest(activity.getType()));
        assertEquals(String.valueOf(stock.current.zsyfs), ((TextView) activity.findViewById(R.id.qimkcfs)).getText().toString());
        ListView rows = (ListView) activity.findViewById(R.id.statisticalRecyclerView);
        boolean byRate = false;
        // Counting starts at getHeaderViewsCount(), so only data rows, which hold
        // InvoiceAmountSummary items, are cast; the loop passes if any one row matches.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            byRate |= "13%(税率)".equals(((InvoiceAmountSummary) rows.getItemAtPosition(i)).slName);
        }
        assertTrue(byRate);
    }
}
