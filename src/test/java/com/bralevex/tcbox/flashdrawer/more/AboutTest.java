/*
 * One test walks the About page in a fixed order: version label, update check, download, install,
 * help, then feedback. Work done off the main thread is awaited with settle loops capped at 100
 * rounds. When a dialog or install intent never appears, the loop ends and the assertion fails
 * instead of hanging. UpdateService.publish sets the newer release before the check is clicked.
 * The download service is built by hand from the intent the dialog started, so the download really
 * runs in the test.
 */
package com.bralevex.tcbox.flashdrawer.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.more.about.ui.AboutActivity;
import com.bralevex.tcbox.flashdrawer.more.direction.DirectionActivity;
import com.bralevex.tcbox.flashdrawer.more.feelback.FeedbackActivity;
import com.bralevex.tcbox.flashdrawer.update.ui.DownService;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.UpdateService;

/**
 * About shows the app's version; its update check offers a newer release, which the download
 * service fetches with progress on the page and hands to the installer; its help and feedback
 * entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutTest {

    @Test
    public void versionUpdateCheckHelpAndFeedback() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        settle();
        assertEquals("v 1.0", ((TextView) activity.findViewById(R.id.vision_number)).getText().toString());

        // The release is 200 KiB of one repeated byte, so the byte comparison below checks that
        // the whole file was written, not just its start.
        byte[] release = new byte[200 * 1024];
        Arrays.fill(release, (byte) 7);
        UpdateService.publish("2.0", release);
        activity.findViewById(R.id.checkUpdate_Layout).performClick();
        Dialog dialog = null;
        // Other dialogs may show first, so the loop runs until the latest dialog is an
        // UpdateDialog or 100 rounds pass.
        for (int i = 0; i < 100 && !(dialog instanceof UpdateDialog); i++) {
            settle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("发现新版本 v2.0，是否更新",
                ((TextView) dialog.findViewById(R.id.id_version_info)).getText().toString());
        dialog.findViewById(R.id.splash_progress_btn_down).performClick();

        // The download click only records a start-service intent. Nothing downloads until the test
        // builds the service from it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownService.class.getName(), service.getComponent().getClassName());
        // startCommand takes flags 0 and startId 1.
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            settle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data path names the downloaded file, and its bytes must equal the
        // published release.
        assertArrayEquals(release, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Once the download is done, the normal row stays hidden, the check entry is enabled again
        // and the progress text reads 100%.
        assertEquals(View.GONE, activity.findViewById(R.id.id_linear_normal).getVisibility());
        assertTrue(activity.findViewById(R.id.checkUpdate_Layout).isEnabled());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.splash_progress_tv_show)).getText().toString());

        activity.findViewById(R.id.help).performClick();
        // getNextStartedActivity consumes recorded starts in order, so help's intent must be read
        // before feedback is clicked.
        assertEquals(DirectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback page is built from the recorded intent, so it gets whatever extras About
        // put on it.
        FeedbackActivity feedbackPage = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        assertEquals("意见反馈", ((Toolbar) feedbackPage.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static void settle() throws InterruptedException {
        // Runs main-looper tasks due within the next 100 ms of looper time. The sleep then gives
        // background threads real time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }
}
