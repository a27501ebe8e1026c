/*
 * Shows the stored device with its number masked, and asks the user to type the full device number
 * to confirm a password reset. Each onResume calls presenter.start, which pushes the device into
 * showDevice, and showDevice stores it in the device field. On click, submitReset checks the typed
 * number against that device's id and asks for confirmation in a dialog. Only then does it show a
 * waiting dialog and call doPwdReset. The presenter's result callbacks close the waiting dialog
 * and show a toast.
 */
package com.bralevex.tcbox.flashdrawer.device.pwdreset;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.dialog.ToolbarHelper;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;

public final class PwdResetFragment extends ViewFragment implements View.OnClickListener, PwdResetContract.View2 {
    /**
     * Set only by showDevice; submitReset compares the typed number against its id.
     */
    private DeviceInfo device;
    private PwdResetContract.Presenter mPresenter;
    private AutoCompleteTextViewWithDeleteView deviceNoView;
    private TextView deviceNameView;
    private TextView deviceIdView;

    public static PwdResetFragment newInstance() {
        return new PwdResetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_web_pwd_reset, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        ToolbarHelper.setFragmentToolbar(this, root, R.id.toolbar, true);

        deviceNoView = (AutoCompleteTextViewWithDeleteView) root.findViewById(R.id.deviceNo);
        // AllCaps upper-cases typed letters and LengthFilter stops input at 15 characters, so the
        // field never holds more than 15 characters.
        deviceNoView.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),                              // 转换为大写
                new InputFilter.LengthFilter(15)
        });

        deviceNameView = (TextView) root.findViewById(R.id.deviceName);
        deviceIdView = (TextView) root.findViewById(R.id.deviceId);

        root.findViewById(R.id.doReset).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() re-reads the saved device info on every resume, so the header reflects the
        // latest stored device.
        mPresenter.start();
    }

    @Override
    public void showDevice(DeviceInfo device) {
        this.device = device;
        // The device is stored even when the name or model is blank; the header text fields are
        // only filled when both are non-empty.
        if (!this.device.name.equals("") && !this.device.model.equals("")) {
            deviceNameView.setText(String.format("%s %s", device.name, device.model));
            deviceIdView.setText(maskDeviceNo(device.id));
        }
    }

    @Override
    public void onPwdResetSucceed(String message) {
        hideWaitingDialog();
        ViewUtils.showLongToast(message);
    }

    @Override
    public void onPwdResetFailed(String message) {
        hideWaitingDialog();
        ViewUtils.showLongToast(message);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setPresenter(PwdResetContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doReset) {
            submitReset();
        }
    }

    /**
     * Keeps the first four and last four characters and puts seven asterisks between them, e.g.
     * "ABCDEFGHIJKL" becomes "ABCD*******IJKL"; an empty id gives an empty string.
     */
    private String maskDeviceNo(String deviceNo) {
        if (!deviceNo.equals("")) {
            return deviceNo.substring(0, 4) + "*******" + deviceNo.substring(deviceNo.length() - 4, deviceNo.length());
        }

        return "";
    }

    /**
     * 提交重置密码
     */
    private void submitReset() {
        ViewUtils.hideInputMethod(getActivity(), deviceNoView);

        // Input is trimmed; an empty value and a value that differs from the stored id (ignoring
        // case) each stop with their own toast before any dialog opens.
        String deviceNo = deviceNoView.getText().toString().trim();
        if (TextUtils.isEmpty(deviceNo)) {
            showLongToast("请输入设备编号");
            return;
        } else if (!deviceNo.equalsIgnoreCase(device.id)) {
            showLongToast("请输入正确的设备编号");
            return;
        }

        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog
            .setTitle("重置密码")
            .setContentGravity(Gravity.CENTER)
            .setContent("重置密码后将恢复到系统最初的密码")
            .setButtonLeft("取消")
            .setButtonRight("确定")
            .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    // This waiting dialog stays up until onPwdResetSucceed or onPwdResetFailed
                    // hides it.
                    showWaitingDialog("正在重置密码，请稍候...");
                    // The number is read from the field again at confirm time, not taken from the
                    // value checked above.
                    mPresenter.doPwdReset(deviceNoView.getText().toString().trim());
                    dialog.dismiss();
                }
            })
            .show();
    }
}
