/*
 * Lets the user review and edit a business's details on a setup-wizard page, then hands the
 * changes to the presenter to save. On resume, if the held EnterpriseInfo has no address, it shows
 * a waiting dialog with request code 17 and asks the presenter to query. The result comes back
 * through showEnterpriseInfo, which stores a copy as the baseline and fills every field. The next
 * button validates the input, builds a copy of the baseline with the field values, and either
 * advances at once when nothing differs or starts a save under code 18. That save ends in
 * showSaveSuccess or showSaveFailed. setPresenter must run before onResume or any click, since
 * both use mPresenter.
 */
package com.bralevex.tcbox.flashdrawer.device.setupwizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public final class EnterpriseInfoFragment extends ViewFragment implements TextView.OnEditorActionListener,
        EnterpriseInfoContract.View2 {

    private EnterpriseInfoContract.Presenter mPresenter;

    private ClearEditText addressInput;
    private ClearEditText telInput;

    private EditText nameInput;
    private EditText taxIdInput;

    private ClearEditText bankNameInput;
    private ClearEditText bankAccountInput;

    /**
     * Baseline of the last loaded values. It starts empty, so its address is empty and the first
     * onResume queries; submit compares the collected input against it to skip saves when nothing
     * changed.
     */
    private EnterpriseInfo enterpriseInfo = new EnterpriseInfo();

    public static EnterpriseInfoFragment newInstance() {

        return new EnterpriseInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_setup_entinfo, null);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        this.setToolbar(view, R.id.toolbar, true);

        taxIdInput = (EditText) view.findViewById(R.id.id_identify_id);
        nameInput = (EditText) view.findViewById(R.id.id_identify_name);

        addressInput = (ClearEditText) view.findViewById(R.id.business_address);
        // Only the address and bank name fields register this fragment as editor listener, so only
        // they route IME actions through onEditorAction and moveFocus.
        addressInput.setFilters(InputFilters.getAddressFilters());
        addressInput.setOnEditorActionListener(this);
        addressInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        addressInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        telInput = (ClearEditText) view.findViewById(R.id.tel_number);
        telInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        bankNameInput = (ClearEditText) view.findViewById(R.id.bank_account_name);
        bankNameInput.setFilters(InputFilters.getBankNameFilters());
        bankNameInput.setOnEditorActionListener(this);
        bankNameInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        bankNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        bankAccountInput = (ClearEditText) view.findViewById(R.id.bank_account);
        bankAccountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        View nextButton = view.findViewById(R.id.next);
        // The next button is the only path into validation and saving.
        nextButton.setOnClickListener(v -> submitEnterpriseInfo());
    }

    private void submitEnterpriseInfo() {

        // validateInput shows its own toast on failure, so nothing more is done here.
        if (!validateInput()) {
            return;
        }

        EnterpriseInfo info = collectInput();

        // When equals reports the collected copy matches the baseline, no presenter call is made;
        // showSaveSuccess then hides the dialog, closes the keyboard and advances.
        if (enterpriseInfo.equals(info)) {
            this.showSaveSuccess("");
        }
        else {

            // Request code 18 is what cancelAction maps to cancelSaveEnterpriseInfo if the user
            // cancels the waiting dialog.
            setWaitingDialogDelayShow(300);
            showWaitingDialog(getString(R.string.waiting_save), 18);

            mPresenter.saveEnterpriseInfo(info);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows: empty
     * address, empty phone, then phone shorter than 10 characters. The bank fields may be blank.
     * Example: "12345" trims to length 5 and fails; " 0123456789 " trims to length 10 and passes.
     */
    private boolean validateInput() {

        if (addressInput.getText().toString().trim().isEmpty()) {

            showShortToast("营业地址不能为空");
            return false;
        }

        if (telInput.getText().toString().trim().isEmpty()) {

            showShortToast("电话号码不能为空");
            return false;
        }

        // This check uses the trimmed text, which is the same value that collectInput saves.
        if (telInput.getText().toString().trim().length() < 10) {
            showShortToast("电话号码长度错误");
            return false;
        }

        return true;
    }

    private EnterpriseInfo collectInput() {

        EnterpriseInfo entInfo;
        // Starting from a copy of the baseline keeps any EnterpriseInfo fields not on this form,
        // and leaves the baseline itself untouched for the equality check in submitEnterpriseInfo.
        entInfo = enterpriseInfo.copy();

        // These two values are saved untrimmed while the other four are trimmed, so a stray space
        // in them makes the copy differ from the baseline.
        entInfo.nsrsbh = taxIdInput.getText().toString();
        entInfo.nsrmc = nameInput.getText().toString();
        entInfo.telNumber = telInput.getText().toString().trim();
        entInfo.address = addressInput.getText().toString().trim();
        entInfo.bankName = bankNameInput.getText().toString().trim();
        entInfo.bankAccount = bankAccountInput.getText().toString().trim();

        return entInfo;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a result with a non-empty address is stored, returning to the page does not query
        // again; a result with an empty address triggers a new query on every resume.
        if (TextUtils.isEmpty(enterpriseInfo.address)) {

            setWaitingDialogDelayShow(300);
            showWaitingDialog(getString(R.string.waiting_query), 17);

            mPresenter.queryEnterpriseInfo();
        }
    }

    @Override
    public void setPresenter(EnterpriseInfoContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before each callback, so results that arrive after the
        // fragment is detached are dropped.
        return isAdded();
    }

    @Override
    public void showEnterpriseInfo(EnterpriseInfo entInfo) {

        this.hideWaitingDialog();

        // A null result keeps the current baseline and refills the fields from it.
        if (entInfo == null) {
            entInfo = enterpriseInfo.copy();
        }

        // Stores its own copy as the baseline rather than keeping the caller's instance.
        enterpriseInfo = entInfo.copy();

        taxIdInput.setText(entInfo.nsrsbh);
        nameInput.setText(entInfo.nsrmc);
        addressInput.setText(entInfo.address);
        bankNameInput.setText(entInfo.bankName);
        bankAccountInput.setText(entInfo.bankAccount);
        telInput.setText(entInfo.telNumber);
    }

    @Override
    public void showSaveSuccess(String message) {

        this.hideWaitingDialog();
        // The message argument is not shown; success only closes the dialog and keyboard and moves
        // to the next page.
        this.hideSoftKeyboard();

        this.showNextPage();
    }

    @Override
    public void showSaveFailed(String message) {

        this.hideWaitingDialog();
        this.showLongToast(message);
    }

    @Override
    public void showQueryFailed(String message) {

        this.hideWaitingDialog();
        this.showLongToast(message);
    }

    @Override
    protected void cancelAction(int requestCode) {

        // The codes match those passed to showWaitingDialog in onResume (17) and
        // submitEnterpriseInfo (18); any other code is ignored.
        switch (requestCode) {

            case 17:      // 取消查询企业信息任务
                mPresenter.cancelQueryEnterpriseInfo();
                break;

            case 18:       // 取消保存企业信息任务
                mPresenter.cancelSaveEnterpriseInfo();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // A null event means a soft-keyboard action. NEXT and DONE clear focus and move it along
        // the chain; other actions are left to the default handling. A non-null event is a key
        // event: only IME_NULL is consumed, both down and up, and other actions return false.
        if (event == null) {

            switch (actionId) {

                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    v.clearFocus();
                    moveFocus(v);
                    break;

                default:
                    return false;
            }
        }
        else {
            if (actionId != EditorInfo.IME_NULL) {
                return false;
            }

            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        }

        return true;
    }

    /**
     * This page ignores bind results; both callbacks are intentionally empty.
     */
    @Override
    public void showBindDeviceFailed() {

    }

    @Override
    public void showBindDeviceSuccess() {

    }

    /**
     * Focus moves address to phone to bank name to bank account, and the last step hides the
     * keyboard. The checks are separate, but v can match only one field.
     */
    private void moveFocus(TextView v) {

        if (v == addressInput) {
            telInput.requestFocus();
        }

        if (v == telInput) {
            bankNameInput.requestFocus();
        }

        if (v == bankNameInput) {
            bankAccountInput.requestFocus();
        }

        if (v == bankAccountInput) {
            this.hideSoftKeyboard();
        }
    }
}
