/*
 * Opens NetInfoFragment inside ConfigDeviceActivity, which gets the device info as JSON under the
 * "kDeviceInfo" extra. It does so by calling ViewFragment's non-public showPage through reflection
 * on the DeviceInfoFragment found in the fragment manager. It then polls the property list,
 * collecting each PropertyItem's title and value, until a "云票中心" row appears. Finally it checks
 * that the network type is not the unknown value and that the IP row reads the loopback address.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.DeviceInfoFragment;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.NetInfoFragment;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;
import standin.TaxDeviceStandIn;

/**
 * The network info page, which ConfigDeviceActivity registers after the device page; nothing in
 * the app opens it, so the test opens it the way a page does (ViewFragment.showPage).
 */
@RunWith(RobolectricTestRunner.class)
public class NetInfoTest {

    @Before
    public void startApp() {
        DeviceApp.start();
        DeviceApp.connectBox();
    }

    @Test
    public void showsTheBoxNetworkAndItsPlatformStatus() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigDeviceActivity.class);
        // The activity takes its device info from this extra, serialized with fastjson.
        intent.putExtra("kDeviceInfo", JSON.toJSONString(TaxDeviceStandIn.deviceInfo()));
        ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class, intent).setup().get();
        Fragment info = null;
        // Keeps the last DeviceInfoFragment found. If none is attached, info stays null and the
        // reflective invoke below throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceInfoFragment) info = f;
        }
        // showPage is declared on ViewFragment and is not visible from here. It is looked up with
        // its exact parameter types (page class, two Bundles) and opened with setAccessible.
        Method showPage = ViewFragment.class.getDeclaredMethod("showPage", Class.class, Bundle.class, Bundle.class);
        showPage.setAccessible(true);
        // Both bundles are null, so the network page is shown with no arguments.
        showPage.invoke(info, NetInfoFragment.class, null, null);

        Map<String, String> rows = new HashMap<>();
        // Runs at most 100 rounds, each of 100 ms of looper time plus a 100 ms real sleep, so work
        // outside the main looper can post its results. The "云票中心" row ends the wait.
        for (int i = 0; i < 100 && !rows.containsKey("云票中心"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.propertyList);
            // The fragment's view may not be inflated yet in the early rounds.
            if (list == null) continue;
            for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
                // A repeated title overwrites the earlier entry, so the map keeps each title's
                // latest value.
                if (item instanceof PropertyItem) rows.put(((PropertyItem) item).title, ((PropertyItem) item).value);
            }
        }
        // On failure the message lists every row collected so far.
        assertTrue(rows.toString(), rows.containsKey("云票中心"));
        assertNotEquals("未知网络", rows.get("网络类型"));
        // The app's hosts point at this machine, so the box is reported at 127.0.0.1.
        assertEquals("127.0.0.1", rows.get("IP地址"));
    }
}
