/*
 * Each test starts from TaxManagerActivity opened on a connected device, with the device number
 * shown and no loading dialog left. It then drives the screen as a user would: switching tabs,
 * typing into fields, pressing a page's save button, or picking a more-menu item and confirming
 * its dialog. Results are read back through the use cases (LoadTaxDiskParams,
 * EnterpriseInfoSaveUseCase, TimeCalibrateUseCase) instead of only from the screen. Toasts mark
 * when an action is done, so ShadowToast is reset between steps that expect the same text twice.
 */
package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.ChangePasswordUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.EnterpriseInfoSaveUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.LoadTaxDiskParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveTaxParams;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.TimeCalibrateUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;

import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TaxDeviceStandIn;

/**
 * The tax manager against the tax device stand-in: its three parameter pages, the password page
 * and the more menu. Tests that change the device put it back.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxManagerTest {
    private TaxManagerActivity activity;

    @Before
    public void openTaxManager() throws Exception {
        AppSession.startApp();
        AppSession.connectTaxDevice();
        activity = AppSession.launch(TaxManagerActivity.class, null);
        // The device number showing means the first page has its data; waitUntilLoaded then covers
        // any loading dialog still open.
        waitForText(R.id.diskNo, TaxDeviceStandIn.SKSBBH);
        waitUntilLoaded();
    }

    @Test
    public void deviceParamsAreSavedToTheDevice() throws Exception {
        // Only the first page is showing, so the activity-wide lookup is taken to reach its
        // button; the other pages use saveOnPageOf instead.
        activity.findViewById(R.id.saveParams).performClick();
        waitForToast("保存成功");
    }

    @Test
    public void serverParamsAreTestedAndSaved() throws Exception {
        showTab(1);
        // The host field is filled from the saved server params, so this wait ends only once the
        // page has loaded them.
        waitForText(R.id.server_host, params().taxServerParams.sjcbdz);
        activity.findViewById(R.id.connect_test).performClick();
        waitForText(R.id.connect_test_result, "成功");

        // Port and host go into one save, and the joined read-back of sjcbdz and sjcbdk checks
        // that neither value was dropped.
        type(R.id.server_port, "7012");
        type(R.id.server_host, "127.1.1.1");
        saveOnPageOf(R.id.server_host);
        waitForToast("保存成功");
        assertEquals("127.1.1.1:7012", params().taxServerParams.sjcbdz + ":" + params().taxServerParams.sjcbdk);

        // An address with a zero octet is an ordinary one.
        ShadowToast.reset();
        type(R.id.server_host, "127.0.1.1");
        saveOnPageOf(R.id.server_host);
        waitForToast("保存成功");
        assertEquals("127.0.1.1", params().taxServerParams.sjcbdz);
    }

    @Test
    public void enterpriseInfoIsShownAndSaved() throws Exception {
        showTab(2);
        waitForText(R.id.id_identify_name, TaxDeviceStandIn.NSRMC);
        type(R.id.business_address, "北京市海淀区示例路2号");
        saveOnPageOf(R.id.business_address);
        waitForToast("保存成功");
        EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult saved =
                AppSession.run(new EnterpriseInfoSaveUseCase.EnterpriseInfoSaveRequest());
        assertEquals("北京市海淀区示例路2号", saved.enterpriseInfo.address);
    }

    @Test
    public void deviceAndCertificatePasswordsAreChanged() throws Exception {
        LoadTaxDiskParams.Response before = params();
        // This click is what brings up the password page here; the wait holds until its newPwd
        // field exists.
        activity.findViewById(R.id.cannot_found_device).performClick();
        AppSession.waitFor(() -> activity.findViewById(R.id.newPwd) != null);
        // Spinner position 0 changes sksbkl and position 1 changes zskl, matching the 0 and 1
        // passed to ChangePasswordRequest when the passwords are put back.
        changePassword(before.taxDeviceInfo.sksbkl, "66666666");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // An always-true condition is used only to let pending work, such as the spinner's
        // selection, settle before the next change.
        AppSession.waitFor(() -> true);
        changePassword(before.taxDeviceInfo.zskl, "87654321");
        // Both passwords are read back in one string, so a failure shows the two values side by
        // side.
        assertEquals("66666666 87654321", params().taxDeviceInfo.sksbkl + " " + params().taxDeviceInfo.zskl);

        // New value as old and old value as new, so the device ends with the passwords it had
        // before the test.
        AppSession.run(new ChangePasswordUseCase.ChangePasswordRequest(0, "66666666", before.taxDeviceInfo.sksbkl, TaxDeviceStandIn.SKSBBH));
        AppSession.run(new ChangePasswordUseCase.ChangePasswordRequest(1, "87654321", before.taxDeviceInfo.zskl, TaxDeviceStandIn.SKSBBH));
    }

    @Test
    public void clearingParamsEmptiesTheDeviceAndClosesTheScreen() throws Exception {
        // The full parameters are taken before clearing so they can be written back afterwards.
        LoadTaxDiskParams.Response before = params();
        tapMenu("清除参数");
        // Confirms the clearing dialog; the screen finishing is the sign that the clear has
        // completed.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        AppSession.waitFor(activity::isFinishing);
        // The app has forgotten the device too: it connects again, as the device list does.
        AppSession.run(new ConnectDeviceUseCase.ConnectRequest(TaxDeviceStandIn.deviceInfo(), true));
        // A device without parameters (62467) gives the page the app's defaults.
        TaxServerParams cleared = params().taxServerParams;

        // Restoring comes before the assertion, so a failed check still leaves the device with its
        // parameters.
        AppSession.run(new SaveTaxParams.Request(before.taxDeviceInfo, before.taxServerParams));
        // Compared with a freshly built TaxServerParams, so this relies on its equals comparing
        // field values.
        assertEquals(new TaxServerParams(), cleared);
    }

    @Test
    public void clockIsCalibratedOnceADay() throws Exception {
        tapMenu("校准时间");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitForToast("税控盘时钟已校准");
        TimeCalibrateUseCase.TimeCalibrateResult again =
                AppSession.run(new TimeCalibrateUseCase.TimeCalibrateRequest(TaxDeviceStandIn.NSRSBH));
        assertEquals("无需校准时钟", again.message);
    }

    @Test
    public void setupWizardOpensFromTheMenu() throws Exception {
        tapMenu("设置向导");
        // shadowOf(activity) reads the intent the menu item recorded; the wizard itself is not
        // launched.
        assertEquals(SetupWizardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs LoadTaxDiskParams again on every call, so tests call it after each change instead of
     * keeping one response.
     */
    private static LoadTaxDiskParams.Response params() {
        return AppSession.run(new LoadTaxDiskParams.Request());
    }

    /**
     * Selecting a tab can start a page load, hence the wait for loading dialogs after it.
     */
    private void showTab(int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        waitUntilLoaded();
    }

    /** Waits until no page shows its waiting dialog: what a page loads has arrived. */
    private static void waitUntilLoaded() throws Exception {
        AppSession.waitFor(() -> {
            // The shown-dialog list can hold dialogs no longer on screen, so isShowing is checked
            // as well; dialogs of other types are ignored.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps the save button of the pager page that holds this field (each page has its own). */
    private void saveOnPageOf(int fieldId) {
        View page = activity.findViewById(fieldId);
        // Climbs until the direct child of the ViewPager, which is the page; the field must sit
        // inside the pager, since the loop has no other stop.
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        // Searching from the page limits the lookup to that page's own saveParams rather than the
        // first one in the activity.
        page.findViewById(R.id.saveParams).performClick();
    }

    private void changePassword(String old, String changed) throws Exception {
        type(R.id.pwd, old);
        type(R.id.newPwd, changed);
        type(R.id.confirm_pwd, changed);
        activity.findViewById(R.id.save).performClick();
        // The reset follows the toast, so the next call waits for its own 口令修改成功 and not this one.
        waitForToast("口令修改成功");
        ShadowToast.reset();
    }

    private void tapMenu(String item) throws Exception {
        activity.findViewById(R.id.id_right).performClick();
        // The menu opens in a popup window, so its list is found through the application's latest
        // popup, not through the activity.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.id_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared to the label strings, so the adapter's items must be those
            // strings; every matching item is clicked, and none if the label is absent.
            if (item.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // Lets the item's action run before the caller looks for a dialog or a started intent.
        AppSession.waitFor(() -> true);
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void waitForText(int id, String text) throws Exception {
        // The null check covers views not yet inflated; contentEquals compares the shown
        // CharSequence directly.
        AppSession.waitFor(() -> activity.findViewById(id) != null
                && text.contentEquals(((TextView) activity.findViewById(id)).getText()));
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match.
        AppSession.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
