package com.bralevex.tcbox.flashdrawer.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.more.about.ui.AboutActivity;
import com.bralevex.tcbox.flashdrawer.update.ui.DownService;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.UpdateService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutTest {

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }

    @Test
    public void about() throws Exception {
        StandIns.start();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 20; i++) settle();
        System.out.println("VER " + ((TextView) activity.findViewById(R.id.vision_number)).getText());
        System.out.println("BADGE " + activity.findViewById(R.id.new_alert).getVisibility());
        UpdateService.publish("2.0", "FlashDrawer 2.0".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.checkUpdate_Layout).performClick();
        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof UpdateDialog); i++) {
            settle();
            dialog = ShadowDialog.getLatestDialog();
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(dialog), dialog instanceof UpdateDialog);
        dialog.findViewById(R.id.splash_progress_btn_down).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("SERVICE " + service);
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            settle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("INSTALL " + install + " " + (install == null ? "" : install.getData()));
        System.out.println("PROGRESS " + ((TextView) activity.findViewById(R.id.splash_progress_tv_show)).getText()
            + " " + activity.findViewById(R.id.id_linear_normal).getVisibility());
        activity.findViewById(R.id.help).performClick();
        System.out.println("HELP " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        activity.findViewById(R.id.feedback).performClick();
        System.out.println("FEEDBACK " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
