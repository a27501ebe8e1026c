/*
 * Walks the network setup from the phone's side. The phone is placed on the box's access point,
 * the activity's list shows the box, and the Wi-Fi page's menu switches to the wired page, where a
 * static setup is entered. A bad address is refused with a toast before anything is sent. A good
 * one runs until the success layout shows, and the test then asks the box itself, through a fresh
 * DeviceController, what it kept.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.IpConfigFragment;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.WifiConfigFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BoxStandIn;
import standin.StandIns;
import standin.TaxDeviceStandIn;

/**
 * Setting up a box's network from its own access point: the phone is on the box's AP (which its
 * scan lists), whose gateway is the box; the scan lists the box, whose wired (LAN) page refuses a
 * bad IP, sends the setup to the box, and the box is then found again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkSetupTest {

    @Before
    public void phoneOnTheBoxAccessPoint() throws Exception {
        StandIns.start();
        // The base library's context is set by hand here, instead of through DeviceApp.start.
        BaseContext.setApplicationContext(RuntimeEnvironment.getApplication());
        AppSession.phoneOnWifi("CT2A-678901");
    }

    @Test
    public void lanPageFromTheWifiScanRefusesABadIpAndTheBoxKeepsTheStaticSetup() throws Exception {
        final ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class).setup().get();
        AppSession.clickRow(activity, R.id.device_list, "税控盒子 CT2A");
        // the Wi-Fi page's own menu switches to the wired page
        ((Toolbar) page(activity, WifiConfigFragment.class).findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.toLan, 0);
        // Idling lets the fragment switch run, so the wired page's view exists before page looks
        // it up.
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(activity, IpConfigFragment.class);

        ((Spinner) page.findViewById(R.id.ipAssign)).setSelection(1);
        ((TextView) page.findViewById(R.id.ipAddress)).setText("127.0.0.256");
        ((TextView) page.findViewById(R.id.netMask)).setText("255.255.255.0");
        ((TextView) page.findViewById(R.id.gateway)).setText("127.0.0.1");
        ((TextView) page.findViewById(R.id.dns1)).setText("127.0.0.1");
        // The setup starts once the cable is confirmed.
        View confirmRow = (View) page.findViewById(R.id.confirmConnectUp).getParent();
        // The start button is the second child of the parent of the cable-confirmation row, and it
        // stays disabled until that row is tapped.
        View startConfig = ((ViewGroup) confirmRow.getParent()).getChildAt(1);
        assertFalse(startConfig.isEnabled());
        confirmRow.performClick();
        assertTrue(startConfig.isEnabled());
        startConfig.performClick();
        // The last octet, 256, is above 255, so the page refuses the address with a toast.
        assertEquals("输入IP地址有误", ShadowToast.getTextOfLatestToast());

        ((TextView) page.findViewById(R.id.ipAddress)).setText(BoxStandIn.LAN_HOST);
        startConfig.performClick();
        // The setup and the later rediscovery of the box can take long, hence the 40 s limit
        // instead of the default 20.
        AppSession.waitFor(() -> activity.findViewById(R.id.success_layout) != null
                && activity.findViewById(R.id.success_layout).isShown(), 40);
        DeviceController box = new DeviceController();
        box.setHost(TaxDeviceStandIn.deviceInfo());
        // queryNetwork asks the box directly, so the assertions check what the box stored rather
        // than what the page shows.
        IpConfig kept = box.queryNetwork().value.getIp();
        assertEquals(1, kept.getAssign());
        assertEquals(BoxStandIn.LAN_HOST, kept.getAddr());
        assertEquals(24, kept.prefixLength);
    }

    /**
     * Returns the view of the first fragment of that class in the activity's support fragment
     * manager, or null when none is attached.
     */
    private static View page(ConfigDeviceActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }
}
