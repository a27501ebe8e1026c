/*
 * Connects the tax device, opens ChaoBaoActivity and follows the report through three states,
 * judged by the text in its result list. First the report button shows; clicking it brings up the
 * clear button and replaces the row text. Clicking the clear button and confirming the dialog
 * hides that button and shows the closing text. Each step waits through AppSession.waitFor before
 * it asserts.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Report and check-in: the monitoring data shows last month's period unreported; reporting
 * (抄报) leaves it to clear, and clearing the card (反写, after the declaration is confirmed)
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaoBaoTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void reportsThenClearsTheCard() throws Exception {
        AppSession.connectTaxDevice();
        final ChaoBaoActivity activity = AppSession.launch(ChaoBaoActivity.class, null);
        AppSession.waitFor(() -> activity.findViewById(R.id.chaoBao).isShown());
        assertNotNull(AppSession.row(activity, R.id.resultList, "在征期中，请抄报"));

        activity.findViewById(R.id.chaoBao).performClick();
        AppSession.waitFor(() -> activity.findViewById(R.id.fanXie).isShown());
        assertNotNull(AppSession.row(activity, R.id.resultList, "已经抄报，请先申报再反写"));
        // Each state's text replaces the previous one rather than adding a row.
        assertNull(AppSession.row(activity, R.id.resultList, "在征期中，请抄报"));

        activity.findViewById(R.id.fanXie).performClick();
        // Passes once through waitFor with a condition that is already true, before the latest
        // dialog is read.
        AppSession.waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The clear button hiding marks the clear as done; the rows are checked only after that.
        AppSession.waitFor(() -> !activity.findViewById(R.id.fanXie).isShown());
        assertNotNull(AppSession.row(activity, R.id.resultList, "不在征期，无需抄报"));
        assertNull(AppSession.row(activity, R.id.resultList, "已经抄报，请先申报再反写"));
    }
}
