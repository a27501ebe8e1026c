package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BoxStandIn;
import standin.TaxDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {

    @Before
    public void startApp() {
        DeviceApp.start();
    }

    @Test
    public void detailShowsTaxDiskNumberAndFirmwareVersion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigDeviceActivity.class);
        intent.putExtra("kDeviceInfo", JSON.toJSONString(TaxDeviceStandIn.deviceInfo()));
        ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class, intent).setup().get();

        assertEquals(TaxDeviceStandIn.SKSBBH, DeviceApp.waitForText(activity, R.id.sksbbh, TaxDeviceStandIn.SKSBBH, 10));
        assertEquals(BoxStandIn.version(), DeviceApp.waitForText(activity, R.id.sysVer, BoxStandIn.version(), 10));
    }
}
