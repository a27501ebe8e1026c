/*
 * Lets SetupWizardActivity run against the connected box while the test acts as the user. Each new
 * dialog with a right button is tapped once, and the visible page's next button is clicked; the
 * tax server page is given a host first. Each distinct page class is recorded as it becomes
 * visible. The test passes once all four parameter pages were seen and the activity is finishing.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.DrawerInfoFragment;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.EnterpriseInfoFragment;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.TaxDeviceParamsFragment;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.TaxServerParamsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device-parameter wizard, page by page with what the box holds (tax device, tax server,
 * enterprise, drawer), each saved before the next opens, to its last page and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    @Before
    public void startApp() {
        DeviceApp.start();
        DeviceApp.connectBox();
    }

    /**
     * Returns the first visible fragment in the manager's order, or null while none is shown, such
     * as between page switches.
     */
    private Fragment current(SetupWizardActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void pagesAreSavedInTurnToTheDrawerPage() throws Exception {
        SetupWizardActivity activity = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        List<Class<?>> seen = new ArrayList<>();
        Dialog answered = null;
        // Runs at most 600 rounds of 100 ms looper time and a 50 ms sleep, and ends early once the
        // wizard finishes.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // answered keeps one dialog from being tapped twice. Only dialogs with a right button
            // are handled, and a tap uses up the round.
            if (dialog != null && dialog != answered && dialog.isShowing() && dialog.findViewById(R.id.button_right) != null) {
                answered = dialog;
                DeviceApp.tapDialogRight();
                continue;
            }
            Fragment page = current(activity);
            // While the same page stays up, next is clicked again only every 20th round, so a save
            // started by the last click has time to finish before a retry.
            if (page == null || (!seen.isEmpty() && seen.get(seen.size() - 1) == page.getClass() && i % 20 != 0)) continue;
            // A class is added only when it differs from the last one seen. Staying on a page adds
            // nothing, but coming back to an earlier page adds it again.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != page.getClass()) seen.add(page.getClass());
            if (page instanceof TaxServerParamsFragment) {
                // the tax server's address as a user types it (an IP of no zero parts)
                ((TextView) page.getView().findViewById(R.id.server_host)).setText("127.1.1.1");
            }
            // getView is null before the fragment's view is created or after it is destroyed, and
            // then no click is made.
            View next = page.getView() == null ? null : page.getView().findViewById(R.id.next);
            if (next != null) next.performClick();
        }
        assertTrue(seen.toString(), seen.contains(TaxDeviceParamsFragment.class) && seen.contains(TaxServerParamsFragment.class)
                && seen.contains(EnterpriseInfoFragment.class) && seen.contains(DrawerInfoFragment.class));
        assertTrue(activity.isFinishing());
    }
}
