package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * Setting up a box's network from its own access point: the phone is on the box's AP, whose
 * gateway is the box; the setup goes to the box, and the box is then found again.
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
    public void wiredSetupReachesTheBoxAndFindsItAgain() {
        DeviceInfo unconfigured = new DeviceInfo();
        unconfigured.ssid = "CT2A-678901";
        unconfigured.model = "CT2A";
        unconfigured.id = "678901";
        IpConfig ip = new IpConfig();
        ip.setAssign(1);
        ip.setAddr("127.0.0.1");
        ip.setPrefixLength(8);
        ip.setGateway("127.0.0.1");
        ip.setDns1("127.0.0.1");
        NetworkConfig wired = new NetworkConfig();
        wired.setType(NetworkConfig.NETWORK_ETHERNET);
        wired.setIp(ip);

        UseCaseRegistry registry = new UseCaseRegistry(UseCaseHandler.getInstance());
        registry.registerUseCase(new DeviceConnect(new DeviceController(),
                new WifiApConnector(RuntimeEnvironment.getApplication())));
        final List<DeviceConnect.ConnectEvent> events = new ArrayList<>();
        registry.syncExecute(new DeviceConnect.ConnectRequest(unconfigured, wired, null, 0),
                new UseCase.UseCaseCallback<DeviceConnect.ConnectEvent>() {
                    @Override public void onSuccess(DeviceConnect.ConnectEvent event) { events.add(event); }
                    @Override public void onError(int code, String text) { throw new AssertionError(text); }
                });

        DeviceConnect.ConnectEvent last = events.get(events.size() - 1);
        assertEquals(100, last.progress);
        assertEquals("A20012345678901", last.device.id);
        assertEquals("127.0.0.1", last.device.host);

        DeviceController box = new DeviceController();
        box.setHost(last.device);
        NetworkConfig kept = box.queryNetwork().value;
        assertNotNull(kept);
        assertEquals(NetworkConfig.NETWORK_ETHERNET, kept.getType());
        assertEquals(1, kept.getIp().getAssign());
    }
}
