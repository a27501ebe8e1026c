package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import standin.StandIns;

/**
 * Setting up a box's network from its own access point: the phone is on the box's AP, whose
 * gateway is the box; the wired page sends the setup to the box, and the box is then found again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkSetupTest {

    @Before
    public void phoneOnTheBoxAccessPoint() {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        BaseContext.setApplicationContext(context);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CT2A-678901");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void wiredSetupFromItsPageReachesTheBoxAndFindsItAgain() throws Exception {
        // The phone's scan shows the box's own access point, so the search lists the box as new.
        ScanResult boxAp = new ScanResult();
        boxAp.SSID = "CT2A-678901";
        boxAp.BSSID = "02:00:00:67:89:01";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(boxAp));
        final ConfigDeviceActivity activity = AppSession.launch(ConfigDeviceActivity.class, null);
        AppSession.clickRow(activity, R.id.device_list, "税控盒子 CT2A");

        // The Wi-Fi page leads to the wired page, which starts once the cable is confirmed.
        shadowOf(activity).clickMenuItem(R.id.toLan);
        AppSession.waitFor(() -> activity.findViewById(R.id.confirmConnectUp) != null);
        View confirmRow = (View) activity.findViewById(R.id.confirmConnectUp).getParent();
        View lanPage = (View) confirmRow.getParent().getParent();
        View start = ((ViewGroup) confirmRow.getParent()).getChildAt(1);
        assertFalse(start.isEnabled());
        confirmRow.performClick();
        assertTrue(start.isEnabled());
        ((Spinner) lanPage.findViewById(R.id.ipAssign)).setSelection(1);
        ((EditText) lanPage.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        ((EditText) lanPage.findViewById(R.id.gateway)).setText("127.0.0.1");
        ((EditText) lanPage.findViewById(R.id.netMask)).setText("255.0.0.0");
        ((EditText) lanPage.findViewById(R.id.dns1)).setText("127.0.0.1");
        start.performClick();
        AppSession.waitFor(() -> activity.findViewById(R.id.success_layout) != null
                && activity.findViewById(R.id.success_layout).isShown());

        DeviceInfo found = new DeviceInfo();
        found.host = "127.0.0.1";
        DeviceController box = new DeviceController();
        box.setHost(found);
        NetworkConfig kept = box.queryNetwork().value;
        assertNotNull(kept);
        assertEquals(NetworkConfig.NETWORK_ETHERNET, kept.getType());
        assertEquals(1, kept.getIp().getAssign());
    }
}
