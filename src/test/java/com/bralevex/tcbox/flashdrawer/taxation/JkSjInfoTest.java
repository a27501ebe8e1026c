/*
 * Opens the monitoring data screen on a connected device and passes once its RecyclerView holds
 * exactly one item for each entry in TaxDeviceStandIn.TYPES. There is no assert call: the only
 * check is the condition handed to AppSession.waitFor.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.jksj.ui.JkSjInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

/** Monitoring data: one card per invoice type the tax device stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class JkSjInfoTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void showsTheMonitoringDataOfEveryInvoiceType() throws Exception {
        AppSession.connectTaxDevice();
        final JkSjInfoActivity activity = AppSession.launch(JkSjInfoActivity.class, null);
        AppSession.waitFor(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);
            // Both null checks cover the time before the list and its adapter exist, and the count
            // must equal the number of types exactly, so an extra or missing card fails too.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == TaxDeviceStandIn.TYPES.length;
        });
    }
}
