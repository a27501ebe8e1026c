/*
 * Checks PwdResetActivity against the connected box. A device number that does not match is
 * refused with a toast. TaxDeviceStandIn.DEVICE_ID typed in lower case leads, once the
 * confirmation dialog is accepted, to a success toast. Success is awaited by polling until the
 * latest toast is no longer the refusal text.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.pwdreset.PwdResetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.TaxDeviceStandIn;

/** The box's web-page password is reset once its device number is typed in right. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void startApp() {
        DeviceApp.start();
        DeviceApp.connectBox();
    }

    @Test
    public void wrongNumberIsRefusedAndTheRightOneResets() throws Exception {
        PwdResetActivity activity = Robolectric.buildActivity(PwdResetActivity.class).setup().get();
        TextView number = (TextView) activity.findViewById(R.id.deviceNo);

        number.setText("A2001234567890X");
        activity.findViewById(R.id.doReset).performClick();
        // This refusal text is also the value the later loop waits to see replaced.
        assertEquals("请输入正确的设备编号", ShadowToast.getTextOfLatestToast());

        // Lower case must still be accepted, so the number is expected to match regardless of
        // letter case.
        number.setText(TaxDeviceStandIn.DEVICE_ID.toLowerCase());
        activity.findViewById(R.id.doReset).performClick();
        DeviceApp.tapDialogRight();
        // Runs up to 100 rounds of 100 ms looper time plus a 100 ms sleep while the refusal is
        // still the latest toast. Any newer toast ends the wait and is then checked.
        for (int i = 0; i < 100 && "请输入正确的设备编号".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
    }
}
