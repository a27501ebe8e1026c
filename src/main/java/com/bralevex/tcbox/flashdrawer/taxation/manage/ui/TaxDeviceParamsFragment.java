/*
 * Screen for viewing and editing the tax device's parameters through a TaxDeviceFormView. On
 * resume it calls the presenter's start and, while no device number is known, queries it behind
 * waiting dialog 17. showSksbbh fills the number and switches to dialog 18, so a cancel then
 * targets the parameter query. showTaxDeviceParams fills the form. Saving validates the form
 * fields, merges them into a copy of params and passes that copy to the presenter. If no device is
 * found, a dialog offers to check again or leave. If the device has been swapped, a dialog offers
 * a disconnect, which opens the main page and closes this activity.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.base.ViewFragment;

public class TaxDeviceParamsFragment extends ViewFragment
        implements View.OnClickListener, TaxDeviceParamsContract.TaxDeviceParamsView {

    private TaxDeviceParamsContract.TaxDeviceParamsPresenter mPresenter;

    private TaxDeviceFormView paramsForm;
    private TextView deviceNotFoundView;
    private Button saveButton;
    /**
     * Nothing in this class reassigns params, so the onResume check depends on the sksbbh that a
     * new TaxDiskParams carries.
     */
    private TaxDiskParams params = new TaxDiskParams();

    public static TaxDeviceParamsFragment newInstance() {
        return new TaxDeviceParamsFragment();
    }

    public TaxDeviceParamsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_taxdevice_param, container, false);
        initViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.start();

        // isEmpty is true for both null and "", so either value starts a device-number query on
        // every resume.
        if(TextUtils.isEmpty(params.sksbbh)) {
            showWaitingDialog("参数查询中，请稍候...", 17);
            mPresenter.querySksbbh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up button, simply finishes the activity.
        getActivity().finish();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View root) {
        paramsForm = new TaxDeviceFormView(root);
        deviceNotFoundView = (TextView) root.findViewById(R.id.cannot_found_device);
        saveButton =  (Button) root.findViewById(R.id.saveParams);
        saveButton.setOnClickListener(this);
        deviceNotFoundView.setOnClickListener(this);
    }

    private TaxDiskParams collectParams() {
        // The form writes its values into a copy, so params itself is left unchanged by a save.
        TaxDiskParams _params = params.copy();
        return paramsForm.getTaxDeviceParams(_params);
    }

    private void attemptSave() {
        // The two length checks run here and again inside validateBeforeSave, and the first
        // failure stops with a toast. As a result, the device-not-found check is reached only
        // after both lengths pass.
        if(!isSksbbhValid()) return;
        if(!isZsklValid()) return;

        if(!validateBeforeSave()) return;

        setWaitingDialogDelayShow(300);
        // No dialog id is given here, unlike the two query dialogs that cancelAction handles.
        showWaitingDialog("正在保存参数，请稍候...");
        mPresenter.saveTaxDeviceParams(collectParams());
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showTaxDeviceParams(TaxDiskParams taxDeviceParams) {
        hideWaitingDialog();
        paramsForm.showTaxDeviceParams(taxDeviceParams);
    }

    @Override
    public void showSaveSuccess(String message) {
        hideWaitingDialog();

        hideSoftKeyboard();
        showShortToast(message);
    }

    @Override
    public void showSaveFailed(String message) {
        hideWaitingDialog();

        showLongToast(message);
    }

    private void showNoDeviceDialog() {

        new SimpleDialog(getActivity(), false, false)
                .setTitle("税控盘检查")
                .setContent(getString(R.string.no_skp_tips))
                .setButtonLeft("取消")
                .setButtonRight("重新检测")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        querySksbbhAgain();
                    }
                })
                .show();
    }

    @Override
    public void showSksbbh(String sksbbh) {
        paramsForm.showSksbbh(sksbbh);
        showWaitingDialog("参数查询中，请稍候...", 18);
    }

    @Override
    public void showQuerySksbbhFailed(String message) {
        // The form now shows the fixed text that validateBeforeSave compares against, which blocks
        // saving until a device is detected.
        paramsForm.showQuerySksbbhFailed("未检测到税控盘");

        showLongToast(message);
        hideWaitingDialog();
        // The waiting dialog is hidden before the retry dialog opens, so the two are not shown
        // together.
        showNoDeviceDialog();
    }

    @Override
    public void showQueryParamsFailed(String message) {
        hideWaitingDialog();

        showLongToast(message);
    }

    @Override
    public void showApplyZcInfo(String message) {
        showWaitingDialog(message);
    }

    @Override
    public void showChangeTaxDevice() {
        hideWaitingDialog();

        showChangeDeviceDialog();
    }

    @Override
    public void showDisconnectSuccess() {
        // Finishing is posted to the view's message queue, so it runs after this callback and
        // after the main page has been requested.
        BaseAppContext.getInstance().getLauncher().openFunction("page.main_page", null);
        getView().post(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        });
    }

    private void showChangeDeviceDialog() {

        new SimpleDialog(getActivity(), false, false)
                .setTitle("警告")
                .setContent("设备的税控盘已经更换，请重新连接设备")
                .setButtonLeft("取消")
                .setButtonRight("重连")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();

                        // A successful disconnect comes back through showDisconnectSuccess.
                        mPresenter.disconnectDevice();
                    }
                })
                .show();
    }

    @Override
    protected void cancelAction(int dialogId) {
        // 17: sksbbh query dialog, 18: device params query dialog
        switch (dialogId) {
            case 17:
                mPresenter.cancelQuerySksbbh();
                break;

            case 18:
                mPresenter.cancelQueryDeviceParams();
                break;
        }
    }

    @Override
    public void setPresenter(TaxDeviceParamsContract.TaxDeviceParamsPresenter presenter) {
        mPresenter = presenter;
    }

    private boolean isSksbbhValid() {
        int sksbLength = paramsForm.mSkbhkl.getText().toString().length();
        // The mSkbhkl field must hold 1 to 32 characters, inclusive, so an empty field or 33
        // characters shows the toast.
        if(sksbLength < 1 || sksbLength > 32) {
            showShortToast(getResources().getString(R.string.sksbkl_length_less));
            return false;
        }

        return true;
    }

    private boolean isZsklValid() {
        int sksbLength = paramsForm.mZskl.getText().toString().length();
        // The mZskl field must hold 6 to 32 characters, so "123456" passes the length check.
        if(sksbLength < 6 || sksbLength > 32) {
            showShortToast(getResources().getString(R.string.zskl_length_less));
            return false;
        }
        // A value equal to this fixed literal is rejected even though its length passes.
        if(paramsForm.mZskl.getText().toString().equals("88888888")) {
            showShortToast("不能使用初始证书口令,请修改证书口令");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saveParams) {
            attemptSave();
        } else if (id == R.id.cannot_found_device) {
            // Tapping the not-found text opens ChangePasswordFragment.
            showPage(ChangePasswordFragment.class, null, null);
        }

    }

    private boolean validateBeforeSave() {
        // Surrounding whitespace is trimmed before the comparison with the placeholder text set by
        // showQuerySksbbhFailed.
        if(paramsForm.mSksbbh.getText().toString().trim().equals("未检测到税控盘")) {
            showShortToast("保存失败，请先检测税控盘是否连接");
            return false;
        }

        if(!isSksbbhValid()) return false;

        if(!isZsklValid()) return false;

        return true;
    }

    private void querySksbbhAgain() {
        setWaitingDialogDelayShow(300);
        // The retry reuses id 17, so cancelling it cancels the device-number query.
        showWaitingDialog("正在查询，请稍候...", 17);
        mPresenter.querySksbbh();
    }
}
