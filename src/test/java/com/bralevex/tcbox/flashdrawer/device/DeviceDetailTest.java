package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The activity reads the device as JSON from the kDeviceInfo extra, so it is serialised
        // with fastjson here.
        intent.putExtra("kDeviceInfo", JSON.toJSONString(TaxDeviceStandIn.deviceInfo()));
        ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class, intent).setup().get();

        // waitForText returns the last text it saw even on timeout, so assertEquals reports the
        // actual value rather than a bare failure.
        assertEquals(TaxDeviceStandIn.SKSBBH, DeviceApp.waitForText(activity, R.id.sksbbh, TaxDeviceStandIn.SKSBBH, 10));
        assertEquals(BoxStandIn.version(), DeviceApp.waitForText(activity, R.id.sysVer, BoxStandIn.version(), 10));
    }

    /** The merchant's terminal is the box, reached through the cloud: the admin unbinds and binds it. */
    @Test
    public void adminUnbindsAndBindsTheRemoteBox() throws Exception {
        // Logging in first gives the session an online user whose terminal list boxBound reads.
        AppSession.run(new LoginUseCase.LoginParams("13800000000", "123456"));
        final ConfigDeviceActivity activity = Robolectric.buildActivity(ConfigDeviceActivity.class).setup().get();

        AppSession.clickRow(activity, R.id.device_list, "税控盒子 CT200");
        // With the bound box selected, the bind button asks for confirmation, and the dialog's
        // right button confirms the unbind.
        activity.findViewById(R.id.bindDevice).performClick();
        DeviceApp.tapDialogRight();
        AppSession.waitFor(() -> !boxBound());

        // Back returns to the list, where the now unbound terminal shows as an unbound row.
        activity.onBackPressed();
        AppSession.clickRow(activity, R.id.device_list, "未绑定");
        activity.findViewById(R.id.bindDevice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.deviceId)).setText(BoxStandIn.DEVICE_ID.substring(1));
        // Before this confirm, the dialog's deviceId field was given the box id without its first
        // character.
        DeviceApp.tapDialogRight();
        AppSession.waitFor(DeviceDetailTest::boxBound);
    }

    /** Whether the account service keeps the merchant's terminal bound to a store. */
    private static boolean boxBound() {
        // The list is refreshed on every call, so each waitFor poll above reads the terminals
        // anew.
        UserSession users = BaseAppContext.getInstance().getUserManager();
        UserInfo admin = users.getOnlineUser();
        users.refreshDeviceList(admin);
        // Only the first terminal is checked, so the admin must have at least one.
        return admin.getTerminals().get(0).wasBinding();
    }
}
