/*
 * Serves as the settings menu. onCreate wires ten rows to one click handler, then hides the
 * print-setup and device-update rows based on the DeviceInfo held by AppContext. onClick sends
 * each row to its screen, but most rows must first pass guards. When the tax host is offline,
 * showOfflineDialog offers ConfigDeviceActivity instead. Three rows also need isTaxInfoSet, which
 * offers SetupWizardActivity when the taxpayer field is empty. The exit row asks for confirmation,
 * then sends the user to the home screen and ends the process.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.data.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.common.MessageDialog;
import com.bralevex.tcbox.flashdrawer.common.VersionUtils;
import com.bralevex.tcbox.flashdrawer.more.about.ui.AboutActivity;
import com.bralevex.tcbox.flashdrawer.more.otaupdater.UpdaterActivity;
import com.bralevex.tcbox.flashdrawer.more.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.more.printersetup.ui.PrinterSetupActivity;
import com.bralevex.tcbox.flashdrawer.more.pwdreset.PwdResetActivity;
import com.bralevex.tcbox.flashdrawer.more.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.sale.spbm.ui.SpbmActivity;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.taxdevice.host.TaxHost;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

public class SettingsActivity extends ViewFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.page_settings_new_icon);

        //toolbar code
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared on both the toolbar and the action bar so that no text title shows.
        // The up arrow enabled below is handled in onOptionsItemSelected.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//返回箭头

        // Every row shares this activity as its listener, and onClick dispatches on the view id. A
        // new row needs a registration here and a matching case there.
        findViewById(R.id.my_device).setOnClickListener(this);
        findViewById(R.id.device_params).setOnClickListener(this);
        findViewById(R.id.print_setup).setOnClickListener(this);
        findViewById(R.id.device_register).setOnClickListener(this);
        findViewById(R.id.goods_code).setOnClickListener(this);
        findViewById(R.id.web_reset).setOnClickListener(this);
        findViewById(R.id.device_update).setOnClickListener(this);
        findViewById(R.id.chaobao).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

        // Row visibility is decided once, from device info read at creation. A change to that info
        // while this page is open does not refresh it.
        final DeviceInfo info = AppContext.getInstance().getDeviceInfo();
        // The row and its divider are hidden together so no stray divider is left. This happens
        // when compareVersion ranks "1.4.4" below the device's sver.
        if (VersionUtils.compareVersion("1.4.4", info.sver) < 0) {
            findViewById(R.id.print_setup).setVisibility(View.GONE);
            findViewById(R.id.print_setup_divider).setVisibility(View.GONE);
        }

        // Device update is offered only when isLanDevice reports true.
        if (!info.isLanDevice()) {
            findViewById(R.id.device_update).setVisibility(View.GONE);
            findViewById(R.id.device_update_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer sceneWriter) {
    }

    /**
     * Reads the host from the AppContext singleton on every call instead of caching it, so each
     * tap sees the current connection state.
     */
    private TaxHost getTaxHost2() {
        return AppContext.getInstance().getTaxHost();
    }

    // //////////////////////////////////////////////////
    //  tap handling

    @Override
    public void onClick(View v) {
        // my_device, about and exit work offline, while every other row checks the connection
        // first. A break inside a guard leaves the switch, so that row's screen is not opened.
        switch (v.getId()) {
            case R.id.my_device:
                startActivity(new Intent(SettingsActivity.this, ConfigDeviceActivity.class));
                break;
            case R.id.device_params:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }

                startActivity(new Intent(SettingsActivity.this, TaxManagerActivity.class));
                break;
            case R.id.print_setup:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }
                startActivity(new Intent(SettingsActivity.this, PrinterSetupActivity.class));
                break;
            case R.id.device_register:

                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }

                // Checked only after the connection test because it reads tax disk info from the
                // host. On false, isTaxInfoSet has already shown the setup prompt, so this case
                // only stops.
                if (!isTaxInfoSet())
                    break;
                startActivity(new Intent(SettingsActivity.this, SqmSettingActivity.class));
                break;
            case R.id.device_update:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }
                startActivity(new Intent(SettingsActivity.this, UpdaterActivity.class));
                break;
            case R.id.chaobao:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }
                if (!isTaxInfoSet())
                    break;
                startActivity(new Intent(SettingsActivity.this, ChaoBaoActivity.class));

                break;
            case R.id.goods_code:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }
                if (!isTaxInfoSet())
                    break;
                startActivity(new Intent(SettingsActivity.this,
                        SpbmActivity.class).putExtra("CAN_SELECT_SPBM", false));
                break;
            case R.id.web_reset:
                if (!getTaxHost2().isConnected()) {
                    showOfflineDialog();
                    break;
                }
                startActivity(new Intent(SettingsActivity.this, PwdResetActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                break;

            case R.id.exit:
                showExitDialog();
                break;
        }
    }

    private void showExitDialog() {
        // The left button only dismisses the dialog. The right button leaves the app entirely.
        new MessageDialog(this, false, false).setTitle("退出")
                .setContent("确定退出" + getString(R.string.app_name) + "？").setContentGravity(Gravity.CENTER)
                .setButtonLeft("取消").setButtonRight("确定").setOnButtonClickListener(
                new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        // The home intent is started before the process is killed, so the launcher
                        // is brought to the front as the app goes away.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        // Ends the whole process, not just this activity, so any other open
                        // activities and in-memory state go with it.
                        Process.killProcess(Process.myPid()); //终止当前进程
                    }
                }).show();
    }

    /**
     * When nsrSbh is null or empty (TextUtils.isEmpty treats both alike), this shows the setup
     * prompt as a side effect and returns false. Callers only break on false.
     */
    private boolean isTaxInfoSet() {
        if (TextUtils.isEmpty(getTaxHost2().getTaxDiskInfo().nsrSbh)) {
            showSetupPrompt();
            return false;
        }
        return true;
    }

    /**
     * Left dismisses; right dismisses and opens SetupWizardActivity. Either way, the row that was
     * tapped does not open its own screen.
     */
    private void showSetupPrompt() {
        new MessageDialog(this, false, false).setTitle("参数设置")
                .setContent("纳税人信息未设置，此功能将无法使用，现在去设置？")
                .setButtonLeft("取消").setButtonRight("设置").setOnButtonClickListener(
                new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(SettingsActivity.this, SetupWizardActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * The right button opens ConfigDeviceActivity, the same screen reached from the my_device row.
     */
    private void showOfflineDialog() {
        new MessageDialog(this, false, false).setTitle("设备已离线")
                .setContent("设备已离线，此功能无法使用，请先连接")
                .setButtonLeft("取消").setButtonRight("连接").setOnButtonClickListener(
                new MessageDialog.ButtonListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(getBaseContext(), ConfigDeviceActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes this activity, but the item is still passed to super, so the base class
        // also sees it.
        return super.onOptionsItemSelected(item);
    }
}
