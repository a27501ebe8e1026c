/*
 * Follows the registration path from the home panel. It saves TaxDeviceStandIn's device info into
 * TaxDeviceSettings and loads it before launching MainActivity, waits for the registration prompt,
 * taps its right button and follows the recorded intent into SqmSettingActivity. There it checks
 * the refusal toast and the empty status fields. Next, it sets the saved applied flag by hand so
 * that SqInfoQueryUseCase has an earlier application to fetch, and last it sends a code straight
 * to the tax host with SqInfoSetting. Each step reads state that the one before it left in
 * TaxDeviceSettings.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.mainpage.main.MainActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.request.impl.SqInfoSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TaxDeviceStandIn;

/**
 * Device registration stays in force: after connecting, the home panel shows its registration
 * dialog, whose 注册 opens the registration screen; it shows the device not registered and the
 * registration service's refusal of the apply. Fetching a code applied for earlier is refused too
 * (the application's mark is dropped), and the tax device takes no code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCodeTest {

    @Test
    public void homePanelAsksToRegisterAndApplyFetchAndSetAreRefused() throws Exception {
        AppSession.startApp();
        // The device info is stored and loaded before MainActivity starts, so the home panel has a
        // device whose registration it can check.
        TaxDeviceSettings.getInstance().setDeviceInfo(TaxDeviceStandIn.deviceInfo());
        FlashDrawerApp.getInstance().loadTaxDeviceInfo();
        AppSession.launch(MainActivity.class, null);
        AppSession.waitFor(() -> "设备暂未注册或注册状态无效，此功能将无法使用，现在去注册？"
                .equals(content(ShadowDialog.getLatestDialog())));
        // Under Robolectric the tap only records the started intent; the screen is launched by
        // hand from that intent below.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SqmSettingActivity.class.getName(), next.getComponent().getClassName());
        SqmSettingActivity screen = AppSession.launch(SqmSettingActivity.class, next);
        AppSession.waitFor(() -> "(93) 注册码服务拒绝了申请，未签发注册码".equals(ShadowToast.getTextOfLatestToast()));
        // 无 and an empty time are what the screen shows when no registration code has been issued.
        assertEquals("无", ((TextView) screen.findViewById(R.id.sqzt)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.sqsj)).getText().toString());

        TaxDiskInfo disk = TaxDeviceSettings.getInstance().getTaxDiskInfo();
        // The disk info is read, changed and written back as a whole, so the query finds an
        // application marked as made; the result must come back neither applied nor valid.
        disk.sqInfo.applied = true;
        TaxDeviceSettings.getInstance().setTaxDiskInfo(disk);
        SqInfoQueryUseCase.SqInfoQueryResult fetched = AppSession.run(new SqInfoQueryUseCase.SqInfoQueryRequest(1));
        assertFalse(fetched.sqInfo.applied || fetched.sqInfo.isValid());

        // The request goes to the tax host directly rather than through a screen, so the device's
        // own refusal text is what reaches set.error.
        Response<?> set = BaseAppContext.getInstance().getTaxHost().request(
                new SqInfoSetting.SqInfoSettingArgs(TaxDeviceStandIn.DEVICE_ID, 1, "0123456789ABCDEF01234567"));
        assertEquals("(F0A5) 注册码无效，设备未注册", set.error.text);
    }

    private static String content(Dialog dialog) {
        // Gives empty text for a missing, hidden or content-less dialog, so the waitFor condition
        // above stays false until the prompt is really on screen.
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return content == null ? "" : content.getText().toString();
    }
}
