package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.ui.BspManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * BSP management: with the BSP's password, invoices are distributed from the BSP to the tax
 * device, recalled from the device to the BSP, and reported through the BSP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out each list's rows
public class BspManageTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void distributesRecallsAndReports() throws Exception {
        AppSession.connectTaxDevice();
        final BspManageActivity activity = AppSession.launch(BspManageActivity.class, null);
        enterPassword("88888888");

        // 发票分发: 5 of the BSP's 50 (from 00000051) go to the tax device
        final View bspRow = row(activity, 0, "00000051");
        ((EditText) bspRow.findViewById(R.id.fpfffs)).setText("5");
        bspRow.findViewById(R.id.taxReturnInvoice).performClick();
        AppSession.waitFor(() -> "45".contentEquals(((TextView) row(activity, 0, "00000051").findViewById(R.id.date)).getText()));

        // 发票收回: the device's new batch goes back to the BSP
        ((TabLayout) activity.findViewById(R.id.pageTabLayout)).getTabAt(1).select();
        row(activity, 1, "00000051").findViewById(R.id.invoice_back).performClick();
        AppSession.waitFor(() -> "0".contentEquals(((TextView) row(activity, 1, "00000051").findViewById(R.id.date)).getText()));

        // 发票抄报: last month's period is reported through the BSP
        ((TabLayout) activity.findViewById(R.id.pageTabLayout)).getTabAt(2).select();
        row(activity, 2, "在征期中，请抄报");
        page(activity, 2).findViewById(R.id.chaoBao).performClick();
        AppSession.waitFor(() -> page(activity, 2).findViewById(R.id.fanXie).isShown());
        row(activity, 2, "已经抄报，请先申报再反写");
        assertFalse(page(activity, 2).findViewById(R.id.chaoBao).isShown());
    }

    @Test
    public void aWrongPasswordIsAskedForAgain() throws Exception {
        AppSession.connectTaxDevice();
        final BspManageActivity activity = AppSession.launch(BspManageActivity.class, null);
        enterPassword("12345678");
        AppSession.waitFor(() -> ((TextView) page(activity, 0).findViewById(R.id.warningLabel)).getText().toString().contains("口令错误"));
        enterPassword("88888888");
        row(activity, 0, "00000051");
    }

    /** Types the password into the password prompt, once it shows, and confirms it. */
    private static void enterPassword(String password) throws Exception {
        AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
    }

    private static View page(BspManageActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** The row of that tab's list showing the text, once it shows. */
    private static View row(final BspManageActivity activity, final int tab, final String text) throws Exception {
        final View[] found = new View[1];
        AppSession.waitFor(() -> {
            View page = page(activity, tab);
            found[0] = page == null ? null : AppSession.row(page.findViewById(R.id.resultList), text);
            return found[0] != null;
        });
        return found[0];
    }
}
