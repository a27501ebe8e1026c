/*
 * Edits the enterprise's payee, rechecker, drawer names and mobile number in the setup wizard.
 * onCreateView binds the inputs and calls presenter.start, so the presenter must be set before the
 * view is created. showEnterpriseInfo keeps a copy of the loaded info and fills the form. On
 * "next", saveInfo validates the form, copies the kept info, overwrites the four edited fields and
 * hands the copy to saveEnterpriseInfo. After a successful save, checkBindDevices decides between
 * closing at once and waiting for the bind callbacks. A bind success opens a guide dialog that can
 * launch device configuration; every other path ends the activity.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.device.printer.ui.ConfigDeviceActivity;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public final class DrawerInfoFragment extends ViewFragment
                implements EnterpriseInfoContract.View2 {
    private EnterpriseInfoContract.Presenter mPresenter;

    private ClearEditText   drawerInput;
    private ClearEditText   payeeInput;
    private ClearEditText   recheckerInput;
    private ClearEditText   mobileInput;
    /**
     * Starts as an empty object so buildEnterpriseInfo and the null fallback in showEnterpriseInfo
     * have something to copy before any data arrives.
     */
    private EnterpriseInfo  enterpriseInfo   = new EnterpriseInfo();

    public static DrawerInfoFragment newInstance() {
        return new DrawerInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.page_setup_drawer, null);
        bindViews(root);
        // Calls into the presenter during view creation; setPresenter must already have run or
        // this fails.
        mPresenter.start();
        return root;
    }

    private void bindViews(View root) {
        setToolbar(root, R.id.toolbar, true);

        drawerInput = (ClearEditText) root.findViewById(R.id.drawer);
        drawerInput.setFilters(InputFilters.getStaffNameFilters());
        payeeInput = (ClearEditText) root.findViewById(R.id.payee);
        payeeInput.setFilters(InputFilters.getStaffNameFilters());
        recheckerInput = (ClearEditText) root.findViewById(R.id.rechecker);
        recheckerInput.setFilters(InputFilters.getStaffNameFilters());
        mobileInput = (ClearEditText) root.findViewById(R.id.mobile);

        root.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
    }

    private void saveInfo() {
        if (!validateInput()) {
            return;
        }
        hideSoftKeyboard();
        setWaitingDialogDelayShow(300);
        // Request code 18 matches the case in cancelAction that cancels the save.
        showWaitingDialog(getString(R.string.waiting_save), 18);
        mPresenter.saveEnterpriseInfo(buildEnterpriseInfo());
    }

    private EnterpriseInfo buildEnterpriseInfo() {
        // Copying keeps every field the form doesn't edit as it was loaded, and leaves the kept
        // info untouched if the save fails.
        EnterpriseInfo c = enterpriseInfo.copy();
        c.drawer.payee      = payeeInput.getText().toString().trim();
        c.drawer.rechecker  = recheckerInput.getText().toString().trim();
        c.drawer.drawer     = drawerInput.getText().toString().trim();

        c.mobilePhone       = mobileInput.getText().toString().trim();

        return c;
    }

    private boolean validateInput() {
        // Checks run payee, rechecker, drawer, then mobile; the first failure shows a toast and
        // returns false, so only one message appears at a time.
        if (payeeInput.getText().toString().trim().isEmpty()) {
            showShortToast("收款人名称不能为空");
            return false;
        }
        if (recheckerInput.getText().toString().trim().isEmpty()) {
            showShortToast("复核人名称不能为空");
            return false;
        }
        if (drawerInput.getText().toString().trim().isEmpty()) {
            showShortToast("开票人名称不能为空");
            return false;
        }
        String mobilePhone = mobileInput.getText().toString().trim();
        // The mobile number is optional: empty passes, and only a non-empty value must pass
        // isCellPhoneNumber.
        if (!mobilePhone.isEmpty() && !CommonUtils.isCellPhoneNumber(mobilePhone)) {
            showShortToast("请输入正确的手机号");
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(EnterpriseInfoContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showEnterpriseInfo(EnterpriseInfo info) {
        hideWaitingDialog();
        // A null result falls back to a copy of the info already held, so the form is still
        // filled.
        if (info == null) {
            info = enterpriseInfo.copy();
        }
        // The kept copy is taken before blank names are replaced, so "管理员" goes only into the
        // inputs; it is saved only if left there when the user submits.
        this.enterpriseInfo = info.copy();

        if(TextUtils.isEmpty(info.drawer.payee)) {
            info.drawer.payee = "管理员";
        }
        if(TextUtils.isEmpty(info.drawer.rechecker)) {
            info.drawer.rechecker = "管理员";
        }
        if(TextUtils.isEmpty(info.drawer.drawer)) {
            info.drawer.drawer = "管理员";
        }

        payeeInput.setText(info.drawer.payee);
        recheckerInput.setText(info.drawer.rechecker);
        drawerInput.setText(info.drawer.drawer);
        mobileInput.setText(info.mobilePhone);
    }

    @Override
    public void showSaveSuccess(String message) {
        // When checkBindDevices returns true, the waiting dialog stays up and the page waits for
        // showBindDeviceSuccess or showBindDeviceFailed to close it.
        if (!mPresenter.checkBindDevices()) {
            hideWaitingDialog();
            finishActivity();
        }

    }

    @Override
    public void showSaveFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    @Override
    public void showQueryFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    @Override
    public void showBindDeviceSuccess() {
        hideWaitingDialog();
        showGuideDialog();
    }

    @Override
    public void showBindDeviceFailed() {
        hideWaitingDialog();
        finishActivity();
    }

    @Override
    protected void cancelAction(int requestCode) {
        // 17 cancels the query and 18 the save; any other code is ignored.
        switch (requestCode) {
            case 17:
                mPresenter.cancelQueryEnterpriseInfo();
                break;
            case 18:
                mPresenter.cancelSaveEnterpriseInfo();
                break;
        }
    }

    private void showGuideDialog() {
        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog
            .setTitle("设置向导")
            .setContent(getString(R.string.use_remote_mode_tips))
            .setButtonLeft("不用了")
            .setButtonRight("确定")
            .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                    finishActivity();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    // Device configuration is started before this activity finishes, so the wizard
                    // closes behind the new screen.
                    dialog.dismiss();
                    // 启动配置设备界面
                    openConfigDevice();
                    finishActivity();
                }
            })
            .show();
    }

    private void openConfigDevice() {
        startActivity(new Intent(getActivity(), ConfigDeviceActivity.class));
    }
}
