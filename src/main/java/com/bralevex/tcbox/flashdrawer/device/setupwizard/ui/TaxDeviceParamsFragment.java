/*
 * Edits tax device parameters through TaxDeviceFormView, only after a device has been found by its
 * sksbbh. Each onStart calls presenter.start. Each onResume shows a waiting dialog with code 17
 * and asks for the sksbbh. showSksbbh compares the result with the loaded params: a match ends the
 * wait, and a new number is shown and triggers a params query under code 18. The reconfigure
 * dialog is shown at most once per setShowReconfig(true). The next button checks both passwords
 * and the device field, then saves; success moves to the next page.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.ChangePasswordFragment;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.TaxDeviceFormView;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.base.ViewFragment;

public class TaxDeviceParamsFragment extends ViewFragment
        implements View.OnClickListener, TextView.OnEditorActionListener,
        TaxDeviceParamsContract.View2 {

    private TaxDeviceParamsContract.Presenter mPresenter;

    private TaxDeviceFormView paramsForm;
    private TextView changePwdLink;

    /**
     * Last params shown. getParamsFromForm starts from a copy of it, so fields not on the form
     * keep their loaded values.
     */
    private TaxDiskParams taxDeviceParams = new TaxDiskParams();
    private boolean reconfigRequested = false;
    /**
     * One-shot flag from the presenter; each place that shows the reconfigure dialog clears it.
     */
    private boolean showReconfig = false;
    /**
     * Stays empty until showSksbbh runs, and showTaxDeviceParams holds back the reconfigure dialog
     * while it is empty.
     */
    private String sksbbh = "";

    public static TaxDeviceParamsFragment newInstance() {

        return new TaxDeviceParamsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_setup_taxdevice_params, container, false);
        initViews(view);
        
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        // start runs again on every onStart, not only the first.
        mPresenter.start();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-queries the device on every resume, so returning from ChangePasswordFragment or
        // reconnecting a device checks again.
        requestSksbbh();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    private void initViews(View view) {

        this.setToolbar(view, R.id.toolbar, true);

        // Only the two password fields of the form get this fragment as their editor listener.
        paramsForm = new TaxDeviceFormView(view);

        changePwdLink = (TextView) view.findViewById(R.id.changePwd);

        View nextButton = view.findViewById(R.id.next);

        nextButton.setOnClickListener(this);
        changePwdLink.setOnClickListener(this);
        paramsForm.mSkbhkl.setOnEditorActionListener(this);
        paramsForm.mZskl.setOnEditorActionListener(this);

        reconfigRequested = false;
    }

    private TaxDiskParams getParamsFromForm() {

        // Editing a copy keeps taxDeviceParams as loaded until showTaxDeviceParams replaces it.
        TaxDiskParams newParams = taxDeviceParams.copy();

        return paramsForm.getTaxDeviceParams(newParams);
    }

    private void submitParams() {

        // Checks run device password, then certificate password, then the device field, and the
        // first failing toast stops the save.
        if (!validateSkkl()) {
            return;
        }

        if (!validateZskl()) {
            return;
        }

        if (!validateForm()) {
            return;
        }

        setWaitingDialogDelayShow(300);
        // The result comes back through showSaveSuccess or showSaveFailed, which hide this dialog.
        showWaitingDialog(getString(R.string.waiting_save));

        mPresenter.saveTaxDeviceParams(getParamsFromForm());
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showTaxDeviceParams(TaxDiskParams params) {

        // A null result keeps the current params and redraws the form from them.
        if (params == null) {
            params = this.taxDeviceParams.copy();
        }

        // The dialog waits until a sksbbh is known; otherwise showSksbbh or showQueryParamsSuccess
        // shows it later, while the flag is still set.
        if (!sksbbh.isEmpty() && showReconfig) {
            showReconfigWizard();
            showReconfig = false;
        }

        taxDeviceParams = params.copy();
        paramsForm.showTaxDeviceParams(params);
    }

    @Override
    public void setShowReconfig(boolean showReconfig) {
        this.showReconfig = showReconfig;
    }

    private void showReconfigWizard() {

        SimpleDialog dialog = new SimpleDialog(getActivity(), false, false);
        dialog.setTitle("设置向导").setContent(getString(R.string.reconfig_wizard_tips))
                .setButtonLeft("取消").setButtonRight("重新设置")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Cancelling leaves the whole activity, not just this page.
                        finishActivity();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Choosing to reconfigure only closes the dialog and keeps the user on
                        // this page to edit.
                        reconfigRequested = true;
                    }
                }).show();
    }

    @Override
    public void showSaveSuccess(String message) {

        reconfigRequested = false;

        this.hideWaitingDialog();
        this.hideSoftKeyboard();

        this.showNextPage();
    }

    @Override
    public void showSaveFailed(String message) {

        this.hideWaitingDialog();
        this.showLongToast(message);
    }

    @Override
    public void showSksbbh(String sksbbh) {

        this.sksbbh = sksbbh;

        // When the device number matches the loaded params, no params query runs and only the
        // onResume dialog is closed. Example: resuming with the same device attached ends here.
        if (sksbbh.equals(taxDeviceParams.sksbbh)) {

            this.hideWaitingDialog();

            if (showReconfig) {
                showReconfigWizard();
                showReconfig = false;
            }
            return;
        }

        // A different number is shown in the form and a params query starts; its waiting dialog
        // uses code 18, so a cancel stops that query.
        paramsForm.showSksbbh(sksbbh);

        showWaitingDialog(getString(R.string.waiting_query), 18);
        mPresenter.queryTaxDeviceParams();
    }

    @Override
    public void showQuerySksbbhFailed(String message) {

        // The failure message is written into the sksbbh field itself, and validateForm later
        // compares that field's text to block saving.
        paramsForm.showSksbbh(message);

        this.hideWaitingDialog();
        this.showNoSkpDialog();
    }

    @Override
    public void showQueryParamsSuccess() {

        this.hideWaitingDialog();

        if (showReconfig) {
            showReconfigWizard();
            showReconfig = false;
        }
    }

    @Override
    public void showQueryParamsFailed(String message) {

        this.hideWaitingDialog();
        this.showLongToast(message);
    }

    @Override
    public void showApplyZcInfo(String message) {

        // Shows the presenter's progress text in the waiting dialog until a later callback hides
        // it.
        this.showWaitingDialog(message);
    }

    @Override
    protected void cancelAction(int requestCode) {

        // 17 matches requestSksbbh and 18 matches the params query started in showSksbbh; any
        // other code is ignored.
        switch (requestCode) {

            case 17:                 // 取消查询税控设备编号
                mPresenter.cancelQuerySksbbh();
                break;

            case 18:            // 取消查询设备参数
                mPresenter.cancelQueryDeviceParams();
                break;
        }
    }

    @Override
    public void setPresenter(TaxDeviceParamsContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only NEXT is handled; DONE and other actions return false and get the default behaviour.
        switch (actionId) {

            case EditorInfo.IME_ACTION_NEXT:
                moveFocus(v);
                break;

            default:
                return false;
        }

        return true;
    }

    /*
     * 移动输入焦点
     *
     */
    private void moveFocus(View v) {

        // Focus moves to the certificate password only when the device password is valid. On the
        // certificate password, NEXT only validates and toasts, and focus stays.
        if (v == paramsForm.mSkbhkl) {
            if (validateSkkl()) {
                paramsForm.mZskl.requestFocus();
            }
        }

        if (v == paramsForm.mZskl) {
            validateZskl();
        }
    }
    
    private boolean validateSkkl(){
    	
    	// The length is taken untrimmed, so spaces count. Accepted range is 1 to 32: 0 gets the
    	// empty toast, and 33 gets the length toast.
    	int skpkllength = paramsForm.mSkbhkl.getText().toString().length();

        if (skpkllength == 0) {
            showShortToast("税控设备口令不能为空");
            return false;
        }

        if (skpkllength >= 1 && skpkllength <= 32) {
            return true;
        }
        else {
            showShortToast(getResources().getString(R.string.sksbkl_length_less));
            return false;
        }
    }

    private boolean validateZskl() {

    	// Accepted length is 6 to 32, and one fixed value is refused even though its length fits.
    	// Example: 5 characters gets the length toast, and "88888888" passes the length check but
    	// is rejected.
    	int keylength = paramsForm.mZskl.getText().toString().length();

    	if (keylength == 0) {
            showShortToast("证书口令不能为空");
    		return false;
    	}
    	
        if (keylength >= 6 && keylength <= 32) {

        	if (paramsForm.mZskl.getText().toString().equals("88888888")) {
                showShortToast("不能使用初始证书口令,请修改证书口令");
        		return false;
        	}
        	
        	return true;
        	
        } else {
            showShortToast(getResources().getString(R.string.zskl_length_less));
        	return false;
        }
    }

    @Override
    public void onClick(View v) {

        int clickId = v.getId();

        if (clickId == R.id.next) {
            this.submitParams();

        } else if (clickId == R.id.changePwd) {

            showPage(ChangePasswordFragment.class, null, null);
        }
    }

    private boolean validateForm() {

        // Blocks saving while the sksbbh field shows this fixed text instead of a device number.
        if (paramsForm.mSksbbh.getText().toString().trim().equals("未检测到税控盘")) {
        	showShortToast("保存失败，请先检测税控盘是否连接");
            return false;
        }
    	
    	if (!validateSkkl()) {
            return false;
        }
    	
        if (!validateZskl()) {
    		return false;
    	}

        return true;
    }

    private void requestSksbbh() {

        // Code 17 ties a cancel of this dialog to cancelQuerySksbbh.
        setWaitingDialogDelayShow(300);

        showWaitingDialog(getString(R.string.waiting_query), 17);
        mPresenter.querySksbbh();
    }

    private void showNoSkpDialog() {

        // Retry runs requestSksbbh again, which can bring this dialog back on a new failure;
        // cancel finishes the activity.
        new SimpleDialog(getActivity(), false, false)
                .setTitle("税控盘检查").setContent(getString(R.string.no_skp_tips))
                .setButtonLeft("取消").setButtonRight("重新检测").setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {

                @Override
                public void onButtonLeft(MaterialDialog dialog) {

                    dialog.dismiss();
                    finishActivity();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {

                    dialog.dismiss();
                    requestSksbbh();
                }
            }).show();
    }
}
