package com.bralevex.tcbox.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApSettings;
import com.bralevex.tcbox.base.result.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BoxDeviceTest {

    @Before
    public void startBox() {
        StandIns.start();
    }

    @Test
    public void discoveryFindsTheBoxWithItsModelAndVersion() throws Exception {
        // An array of one lets the anonymous listener store the device even though found is final.
        final DeviceInfo[] found = new DeviceInfo[1];
        final CountDownLatch latch = new CountDownLatch(1);
        DeviceScanner.ScanListener listener = new DeviceScanner.ScanListener() {
            @Override public void onSearchBegin() { }
            @Override public void onFoundDevice(DeviceInfo device) { found[0] = device; latch.countDown(); }
            @Override public void onSearchEnded() { }
        };
        DeviceSearchManager searcher = DeviceSearchManager.getInstance();
        searcher.addListener(listener);
        searcher.start();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        searcher.stop();

        // found[0] is read only after await has returned true, which makes the listener's write
        // visible to these reads.
        assertEquals("A20012345678901", found[0].id);
        assertEquals("127.0.0.1", found[0].host);
        assertEquals("CT200", found[0].model);
        // The discovered box is expected to report itself as already configured.
        assertTrue(found[0].isConfigured());
    }

    @Test
    public void aListenerLeavingOnItsFindLetsTheNextOneFindTheBox() throws Exception {
        final DeviceSearchManager searcher = DeviceSearchManager.getInstance();
        final CountDownLatch latch = new CountDownLatch(1);
        DeviceScanner.ScanListener leaving = new DeviceScanner.ScanListener() {
            @Override public void onSearchBegin() { }
            // Removes itself from inside onFoundDevice, so the searcher must cope with its
            // listener list changing during a notification, and staying must still get the call.
            @Override public void onFoundDevice(DeviceInfo device) { searcher.removeListener(this); }
            @Override public void onSearchEnded() { }
        };
        DeviceScanner.ScanListener staying = new DeviceScanner.ScanListener() {
            @Override public void onSearchBegin() { }
            @Override public void onFoundDevice(DeviceInfo device) { latch.countDown(); }
            @Override public void onSearchEnded() { }
        };
        searcher.addListener(leaving);
        searcher.addListener(staying);
        // Waits up to 10 s (100 × 100 ms) for a search still running from another test to end
        // before this one starts.
        for (int i = 0; i < 100 && searcher.isSearching(); i++) Thread.sleep(100);
        searcher.start();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        searcher.stop();
        // Both are removed so the shared searcher keeps no listener from this test.
        searcher.removeListener(leaving);
        searcher.removeListener(staying);
    }

    @Test
    public void wifiSettingsSentToTheBoxReadBackWithItsLiveAddress() {
        DeviceController controller = new DeviceController();
        // Only the host address is set, and the other fields are empty.
        controller.setHost(new DeviceInfo("127.0.0.1", "", "", "", ""));
        WifiApSettings ap = new WifiApSettings();
        ap.setSsid("shop");
        ap.setPsk("secret88");
        // The security type is derived from a capability string, and the read-back expects its
        // name "WPA/WPA2 PSK".
        ap.setPskType(WifiApSettings.getPskType("[WPA2-PSK-CCMP][ESS]"));
        NetworkConfig wifi = new NetworkConfig();
        wifi.setType(NetworkConfig.NETWORK_WIFI);
        wifi.setAp(ap);
        // An empty IpConfig is sent, yet the read-back expects the box's live address 127.0.0.1.
        wifi.setIp(new IpConfig());

        // 0 is taken as the success code of setNetwork.
        assertEquals(0, controller.setNetwork(wifi));
        Response<NetworkConfig> read = controller.queryNetwork();

        assertNotNull(read.value);
        assertEquals(NetworkConfig.NETWORK_WIFI, read.value.getType());
        assertEquals("shop", read.value.getAp().getSsid());
        assertEquals("WPA/WPA2 PSK", read.value.getAp().getPskTypeName());
        assertEquals("127.0.0.1", read.value.getIp().getAddr());
    }
}
