package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BoxStandIn;
import standin.TaxDeviceStandIn;

/**
 * "My device" with no device handed in: the search page finds the box by discovery and connects
 * to the stored device over the tax channel; its LAN scan finds the box at its LAN address.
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

        // the stored box shows at once; its state reads connected once the search found it
        assertEquals("已连接", DeviceApp.waitForText(activity, R.id.device_state, "已连接", 20));
        assertTrue(((TextView) activity.findViewById(R.id.device_name)).getText().toString().contains(box.model));
        assertTrue(BaseAppContext.getInstance().getTaxHost().isConnected());
    }

    @Test
    public void lanScanListsTheBoxAtItsLanAddress() throws Exception {
        final ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class).setup().get();
        AppSession.waitFor(() -> activity.findViewById(R.id.forceScan).isShown());
        activity.findViewById(R.id.forceScan).performClick();
        AppSession.waitFor(() -> activity.findViewById(R.id.forceScan).isShown());

        AppSession.clickRow(activity, R.id.device_list, "税控盒子 CT200 (本地)");
        assertEquals(BoxStandIn.LAN_HOST, ((TextView) activity.findViewById(R.id.device_ip)).getText().toString());
    }
}
