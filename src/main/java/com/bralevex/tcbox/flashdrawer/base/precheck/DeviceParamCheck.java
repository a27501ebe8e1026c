/*
 * Blocks a feature until the tax disk reports a non-empty nsrSbh value, which the dialog text
 * treats as device parameters being set. When the value is null or empty, check shows a dialog
 * offering to open SetupWizardActivity and returns false. Otherwise it returns true with no side
 * effects.
 */
package com.bralevex.tcbox.flashdrawer.base.precheck;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.StartChecker;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

public class DeviceParamCheck implements StartChecker {

    private LoadingDialog loadingDialog = null;

    private final TaxDevice taxDevice;
    private final UseCaseRegistry appState;

    public DeviceParamCheck(@NonNull TaxDevice taxDevice, @NonNull UseCaseRegistry appState) {
        // taxDevice is null-checked here; appState is stored as passed.
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
        this.appState = appState;
    }

    @Override
    public boolean check(final Activity activity, final Intent intent) {
        // Disk info is fetched on every call rather than cached in this class.
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(diskInfo.nsrSbh)) {
            showSetupDialog(activity);
            return false;
        }

        return true;
    }

    private void showSetupDialog(final Activity activity) {
        SimpleDialog dlg = new SimpleDialog(activity, false, false)
                .setTitle("参数设置")
                .setContent("设备参数信息未设置，此功能无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
				.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        // Dismisses before launching the wizard; check has already returned false,
                        // so the original target is not started.
                        materialDialog.dismiss();
                        Intent intent = new Intent(activity.getApplicationContext(), SetupWizardActivity.class);
                        activity.startActivity(intent);
                    }
                });

        dlg.show();
    }
}
