/*
 * Gates entry to a feature on the tax device's link state. check passes only when the device is
 * neither connecting nor disconnected; otherwise it shows a dialog and returns false. A connecting
 * device gets a plain wait notice. An offline device gets a dialog whose right button opens
 * ConfigDeviceActivity so the user can connect. Each call builds and shows a new dialog, and
 * nothing is kept between calls.
 */
package com.bralevex.tcbox.flashdrawer.base.precheck;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.StartChecker;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;

public class DeviceConnectionCheck implements StartChecker {
    private final TaxDevice taxDevice;

    public DeviceConnectionCheck(@NonNull TaxDevice taxDevice) {
        // Fails at construction with a NullPointerException rather than on the first check.
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
    }

    @Override
    public boolean check(final Activity activity, final Intent intent) {
        // Connecting is tested before connected, so a device that is still connecting gets the
        // wait notice instead of the offline dialog with its connect button.
        if (taxDevice.isConnecting()) {
            showConnectingDialog(activity);
            return false;
        }

        if (!taxDevice.isConnected()) {
            showOfflineDialog(activity);
            return false;
        }

        return true;
    }

    /**
     * The right button dismisses first, then starts ConfigDeviceActivity from the original
     * activity; the left button only dismisses.
     */
    private void showOfflineDialog(final Activity activity) {
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle("设备已离线")
                .setContent("设备已离线，此功能无法使用，请先连接")
                .setButtonLeft("取消")
                .setButtonRight("连接")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        Intent intent = new Intent(activity.getApplicationContext(), ConfigDeviceActivity.class);
                        activity.startActivity(intent);
                    }
                });
        dialog.show();
    }

    private void showConnectingDialog(final Activity activity) {
        showMessageDialog(activity, "设备正在连接", "设备正在连接，此功能无法使用，请稍后");
    }

    /**
     * A shared one-button notice: null is passed as the left label, and both buttons simply
     * dismiss.
     */
    private void showMessageDialog(Activity activity, String title, String content) {
        SimpleDialog dialog = new SimpleDialog(activity, false, false)
                .setTitle(title)
                .setContent(content)
                .setButtonLeft(null)
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                });
        dialog.show();
    }
}
