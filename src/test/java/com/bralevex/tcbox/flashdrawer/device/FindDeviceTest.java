package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TaxDeviceStandIn;

/**
 * "My device" with no device handed in: the search page finds the box by discovery and connects
 * to the stored device over the tax channel.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {

    @Before
    public void startApp() {
        DeviceApp.start();
    }

    @Test
    public void searchFindsTheStoredBoxAndConnectsIt() throws Exception {
        DeviceInfo box = TaxDeviceStandIn.deviceInfo();
        TaxDeviceSettings.getInstance().setDeviceInfo(box);
        ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class).setup().get();

        String shown = DeviceApp.waitForText(activity, R.id.device_name, box.model, 20);
        assertTrue(shown, shown.contains(box.model));
        assertTrue(BaseAppContext.getInstance().getTaxHost().isConnected());
    }
}
