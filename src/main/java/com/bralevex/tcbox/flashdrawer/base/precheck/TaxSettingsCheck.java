/*
 * Runs an ordered chain of tax setup checks before a feature may start. The steps are device
 * parameters (nsrSbh), registration info (isSqInfoValid), the enterprise address, and finally
 * whether the invoice type code chosen in TaxDeviceSettings is valid for the disk. The first
 * failing step shows a dialog that can open the matching setup screen, and check returns false.
 * The invoice type step differs: it also returns false, but it runs an UpdateInvoiceType use case
 * through appState and starts the caller's intent itself on success. One LoadingDialog field is
 * created lazily and shared by showLoading and hideLoading across calls.
 */
package com.bralevex.tcbox.flashdrawer.base.precheck;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.checker.StartChecker;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.device.setupwizard.ui.SetupWizardActivity;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.SqmSettingActivity;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxManagerActivity;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

public class TaxSettingsCheck implements StartChecker {
    private LoadingDialog loadingDialog = null;

    private final TaxDevice taxDevice;
    private final UseCaseRegistry appState;

    public TaxSettingsCheck(@NonNull TaxDevice taxDevice, @NonNull UseCaseRegistry appState) {
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
        this.appState = appState;
    }

    @Override
    public boolean check(final Activity activity, final Intent intent) {
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();
        // Steps run in order and stop at the first failure, so at most one dialog appears per
        // call.
        if (TextUtils.isEmpty(diskInfo.nsrSbh)) {
            showDeviceSetupDialog(activity);
            return false;
        }

        if (!checkSqmInfo(activity)) {
            return false;
        }

        if (!checkEnterpriseInfo(activity)) {
            return false;
        }

        //等这些都OK了再判断用户设置的发票类型
        if (!diskInfo.isValidFpLxInfo(TaxDeviceSettings.getInstance().getFpLxDm())) {
            fetchInvoiceTypeThenStart(activity, intent);
            return false;
        }

        return true;
    }

    /**
     * Re-reads the disk info rather than reusing the caller's copy; a failure shows the
     * registration dialog that leads to SqmSettingActivity.
     */
    private boolean checkSqmInfo(final Activity activity) {
        TaxDiskInfo diskInfo = taxDevice.getTaxDiskInfo();
        if (!diskInfo.isSqInfoValid()) {
            showRegisterDialog(activity);
            return false;
        }

        return true;
    }

    private boolean checkEnterpriseInfo(final Activity activity) {
        // Only the enterprise address is tested; a null or empty address counts as unset and leads
        // to TaxManagerActivity.
        if (TextUtils.isEmpty(TaxDeviceSettings.getInstance().getEnterpriseInfo().address)) {
            showEnterpriseSetupDialog(activity);
            return false;
        }
        return true;
    }

    private void fetchInvoiceTypeThenStart(final Activity activity, final Intent intent) {
        // The loading dialog is made non-cancelable, so it stays up until one of the callbacks
        // below hides it.
        showLoading(activity, "正在更新发票类型信息...");
        // Runs UpdateInvoiceType with the currently selected invoice type code, the same one that
        // just failed isValidFpLxInfo; the result arrives through the callback below.
        appState.execute(
                new UpdateInvoiceType.Request(TaxDeviceSettings.getInstance().getFpLxDm()),
                new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {
                    @Override
                    public void onSuccess(UpdateInvoiceType.Response response) {
                        hideLoading();
                        // Starts the original intent from the original activity, completing the
                        // launch that check declined.
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideLoading();
                        // The error code is shown in uppercase hex after the message, so message
                        // "timeout" with code 255 gives "timeout (FF)"; the target is not started.
                        ViewUtils.showLongToast(String.format("%s (%X)", message, errorCode));
                    }
                }
        );
    }

    protected void showLoading(final Activity activity, final String message) {
        // Created with the first activity passed in and reused on every later call.
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(activity, null, null);
        }

        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.showLoading();
    }

    protected void hideLoading() {
        // Does nothing when showLoading has never run.
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.dismiss();
    }

    /**
     * Both buttons dismiss; only the right one goes on to SqmSettingActivity.
     */
    private void showRegisterDialog(final Activity activity) {
        SimpleDialog dlg = new SimpleDialog(activity, false, false)
                .setTitle("设备注册")
                .setContent("设备暂未注册，此功能将无法使用，现在去注册？")
                .setButtonLeft("取消")
                .setButtonRight("注册")
				.setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        Intent intent = new Intent(activity.getApplicationContext(), SqmSettingActivity.class);
                        activity.startActivity(intent);
                    }
                });

        dlg.show();
    }

    private void showEnterpriseSetupDialog(final Activity activity) {
        SimpleDialog dlg = new SimpleDialog(activity, false, false)
                .setTitle("参数设置")
                .setContent("企业基本信息未设置，此功能无法使用，现在去设置？")
                .setButtonLeft("取消")
                .setButtonRight("设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        Intent intent = new Intent(activity.getApplicationContext(), TaxManagerActivity.class);
                        activity.startActivity(intent);
                    }
                });

        dlg.show();
    }

    /**
     * Shown for an empty nsrSbh; the right button opens SetupWizardActivity after dismissing.
     */
    private void showDeviceSetupDialog(final Activity activity) {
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
                        materialDialog.dismiss();
                        Intent intent = new Intent(activity.getApplicationContext(), SetupWizardActivity.class);
                        activity.startActivity(intent);
                    }
                });

        dlg.show();
    }
}
