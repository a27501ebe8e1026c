/*
 * Checks the waiting dialog of a ViewFragment that is added to a Robolectric activity with no
 * view. A delayed wait that is hidden before its delay ends is expected never to create a dialog.
 * Cancelling a wait shown with an action id is expected to reach cancelAction with that id.
 * Dialogs are read through ShadowDialog, and the main looper is idled for set times so that posted
 * work runs.
 */
package com.bralevex.tcbox.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.bralevex.tcbox.ui.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewFragmentTest {
    public static class WaitingPage extends ViewFragment {
        int cancelledAction;

        @Override
        protected void cancelAction(int actionId) {
            // The id is recorded so the test can check which action the cancel reached.
            cancelledAction = actionId;
        }
    }

    private WaitingPage page;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page = new WaitingPage();
        // commitNow attaches the page at once, before any test calls it.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
    }

    @Test
    public void aDelayedWaitThatEndsInTimeNeverShowsTheDialog() {
        page.showWaitingDialogWithDelay("正在清除记录...");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        page.hideWaitingDialog();
        // After the hide, idling a further second runs anything still posted; no dialog should
        // ever have been created.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingAWaitWithAnActionIdCancelsThatAction() {
        page.showWaitingDialog("正在退出登录，请稍等...");
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A wait shown without an action id is expected to use action 0, which leaves the dialog
        // not cancelable.
        assertFalse("action 0 cannot be cancelled", isCancelable(dialog));

        // The test cancels the dialog object from the first call, so it expects this call to reuse
        // that dialog and carry the new id 0x7b.
        page.showWaitingDialog("正在处理确认...", 0x7b);
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(0x7b, page.cancelledAction);
    }

    private static boolean isCancelable(LoadingDialog dialog) {
        return Shadows.shadowOf(dialog).isCancelable();
    }
}
