package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.ui.InvoiceStatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

/** Invoice statistics: the month's summary of the chosen invoice type, from the tax device. */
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
        activity.findViewById(R.id.searchInvoice).performClick();
        AppSession.waitFor(() -> TaxDeviceStandIn.NSRMC.contentEquals(((TextView) activity.findViewById(R.id.qymc)).getText()));

        QueryGpInfoUseCase.GpInfoResult stock = AppSession.run(new QueryGpInfoUseCase.GpInfoRequest(activity.getType()));
        assertEquals(String.valueOf(stock.current.zsyfs), ((TextView) activity.findViewById(R.id.qimkcfs)).getText().toString());
    }
}
