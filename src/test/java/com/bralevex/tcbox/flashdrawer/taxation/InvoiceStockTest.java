/*
 * Connects, runs QueryGpInfoUseCase directly for the first entry of TaxDeviceStandIn.TYPES, and
 * expects both parts of its result to be filled: a positive zsyfs in the summary entry and at
 * least one stock batch in gpInfoList.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase.QueryGpInfoUseCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

/** Invoice stock (GPXXCX): the summary entry and the stock batches of an invoice type. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceStockTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void stockOfAnInvoiceTypeComesWithItsSummary() {
        AppSession.connectTaxDevice();
        QueryGpInfoUseCase.GpInfoResult stock = AppSession.run(new QueryGpInfoUseCase.GpInfoRequest(TaxDeviceStandIn.TYPES[0]));
        // A count of zero fails here as well as a missing summary, so the type queried has to hold
        // stock.
        assertTrue(stock.current.zsyfs > 0);
        assertFalse(stock.gpInfoList.isEmpty());
    }
}
