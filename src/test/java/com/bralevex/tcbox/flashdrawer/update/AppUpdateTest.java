package com.bralevex.tcbox.flashdrawer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.main.MainActivity;
import com.bralevex.tcbox.flashdrawer.update.ui.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.UpdateService;

/**
 * At start the app fetches the update list; a newer version is offered in the update dialog, its
 * package downloaded and checked against the listed MD5, and handed to the installer. A package
 * that fails the check is not installed, and the user can download it again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateTest {

    @Test
    public void newVersionIsDownloadedCheckedAndInstalledAfterAFailedCheck() throws Exception {
        byte[] release = "FlashDrawer 2.0".getBytes(StandardCharsets.UTF_8);
        StandIns.start();
        UpdateService.publish("2.0", release);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof UpdateDialog); i++) {
            settle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(dialog), dialog instanceof UpdateDialog);
        assertEquals("发现新版本 v2.0，是否更新",
                ((TextView) dialog.findViewById(R.id.id_version_info)).getText().toString());
        View ok = dialog.findViewById(R.id.splash_progress_btn_down);

        // The server now sends other bytes than the listed MD5 names: the check fails.
        UpdateService.publish("2.0", "FlashDrawer 2.0, damaged".getBytes(StandardCharsets.UTF_8));
        ok.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_linear_normal).getVisibility());
        for (int i = 0; i < 100 && !ok.isEnabled(); i++) settle();
        assertEquals("文件校验失败,请重新下载", ShadowToast.getTextOfLatestToast());
        assertTrue(ok.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Downloading again gets the listed package, which goes to the installer.
        UpdateService.publish("2.0", release);
        ok.performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            settle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(release, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertFalse(dialog.isShowing());
    }

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }
}
