/*
 * Drives UpdaterActivity from start to finish. The setup stores TaxDeviceStandIn's device info in
 * TaxDeviceSettings. The page then checks BoxStandIn for a new version, downloads it and verifies
 * it, and after the update button is tapped it reports success. BoxStandIn's installed version
 * then equals the offered one. Each wait polls the named view for the expected text, with limits
 * of 30, 1 and 10 passed to DeviceApp.waitForText.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.otaupdater.UpdaterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BoxStandIn;
import standin.TaxDeviceStandIn;

/**
 * The firmware page checks the box for a new version, has it downloaded and verified, and installs
 * it on the tap of the update button.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Before
    public void startApp() {
        DeviceApp.start();
        // Set before buildActivity, so the device info is already in the settings singleton when
        // the page is created.
        TaxDeviceSettings.getInstance().setDeviceInfo(TaxDeviceStandIn.deviceInfo());
    }

    @Test
    public void checkDownloadVerifyAndInstall() throws Exception {
        UpdaterActivity activity = Robolectric.buildActivity(UpdaterActivity.class).setup().get();

        String verified = activity.getString(R.string.package_verify_pass);
        // Verification gets the largest limit. The assert compares whatever waitForText returns
        // with the expected string, so a timeout shows up as a mismatch in the message.
        assertEquals(verified, DeviceApp.waitForText(activity, R.id.otaStatus, verified, 30));
        // By this point the new version is expected on screen already, so a limit of 1 is enough.
        assertEquals(BoxStandIn.offeredVersion, DeviceApp.waitForText(activity, R.id.newVer, BoxStandIn.offeredVersion, 1));
        Button update = (Button) activity.findViewById(R.id.doAction);
        assertEquals(activity.getString(R.string.action_update), update.getText().toString());

        update.performClick();
        String updating = activity.getString(R.string.do_update_successed);
        assertEquals(updating, DeviceApp.waitForText(activity, R.id.otaStatus, updating, 10));
        // Checks the box side as well as the screen: BoxStandIn must now report the offered
        // version as installed.
        assertEquals(BoxStandIn.offeredVersion, BoxStandIn.version());
    }
}
