/*
 * Shows and edits the enterprise record used on invoices: taxpayer identity, address, phone
 * numbers, bank details and three staff names. Loading is lazy: onPageSelected starts the
 * presenter only while the address field is empty, behind a cancellable waiting dialog. Stopping
 * the page or cancelling that dialog cancels the query. Saving validates the form in
 * collectEnterpriseInfo and passes the result to the presenter, whose replies close the dialog and
 * show a toast. Keyboard Next and Done actions move focus along a fixed field chain.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.ToastUtils;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class EnterpriseInfoFragment extends ViewFragment implements TextView.OnEditorActionListener,
        EnterpriseInfoContract.View2, OnPageSelectedListener {

    private ClearEditText addressEdit;
    private ClearEditText telEdit;
    private EditText identifyIdEdit;
    private EditText identifyNameEdit;
    private ClearEditText bankNameEdit;
    private ClearEditText bankAccountEdit;
    private ClearEditText payeeEdit;
    private ClearEditText recheckerEdit;
    private ClearEditText drawerEdit;
    private ClearEditText phoneEdit;
    private Button saveButton;
    private EnterpriseInfoContract.Presenter mPresenter;

    public EnterpriseInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_basic_info, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        identifyIdEdit = (EditText) root.findViewById(R.id.id_identify_id);
        identifyNameEdit = (EditText) root.findViewById(R.id.id_identify_name);
        addressEdit = (ClearEditText) root.findViewById(R.id.business_address);
        // Plain single-line text with IME Next, so the keyboard's action key reports
        // IME_ACTION_NEXT to onEditorAction.
        addressEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        addressEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        addressEdit.setFilters(InputFilters.getAddressFilters());
        addressEdit.setOnEditorActionListener(this);
        bankNameEdit = (ClearEditText) root.findViewById(R.id.bank_account_name);
        bankNameEdit.setFilters(InputFilters.getBankNameFilters());
        bankNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        bankNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bankNameEdit.setOnEditorActionListener(this);

        phoneEdit = (ClearEditText) root.findViewById(R.id.phone_number);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setOnEditorActionListener(this);

        bankAccountEdit = (ClearEditText) root.findViewById(R.id.bank_account);
        bankAccountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bankAccountEdit.setOnEditorActionListener(this);

        payeeEdit = (ClearEditText) root.findViewById(R.id.payee);
        recheckerEdit = (ClearEditText) root.findViewById(R.id.rechecker);
        drawerEdit = (ClearEditText) root.findViewById(R.id.drawer);
        payeeEdit.setFilters(InputFilters.getStaffNameFilters());
        recheckerEdit.setFilters(InputFilters.getStaffNameFilters());
        drawerEdit.setFilters(InputFilters.getStaffNameFilters());

        telEdit = (ClearEditText) root.findViewById(R.id.tel_number);
        saveButton = (Button) root.findViewById(R.id.saveParams);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means a toast has already named the failing field, so no request
                // is sent; otherwise the form is collected again to build the request.
                EnterpriseInfo info = collectEnterpriseInfo();
                if (info != null) {
                    showWaitingDialog("正在保存企业基本信息,请稍后...");
                    mPresenter.saveEnterpriseInfo(collectEnterpriseInfo());
                }
            }
        });
    }

    /**
     * Reads trimmed values and returns null at the first failed rule, in this order: address,
     * landline present and at least 10 characters, payee, rechecker, drawer, then the mobile
     * number only when one was entered. Bank name and account are not checked, and taxpayer id and
     * name are copied untrimmed. Example: landline "010123456" has 9 characters and stops at the
     * length rule.
     */
    private EnterpriseInfo collectEnterpriseInfo() {
        EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
        String addr = addressEdit.getText().toString().trim();
        String bankName = bankNameEdit.getText().toString().trim();
        String bankAccount = bankAccountEdit.getText().toString().trim();
        String tel = telEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String payee = payeeEdit.getText().toString().trim();
        String rechecker = recheckerEdit.getText().toString().trim();
        String drawer = drawerEdit.getText().toString().trim();
        if (addr.isEmpty()) {
            showShortToast("营业地址不能为空");
            return null;
        }
        if (tel.isEmpty()) {
            showShortToast("电话号码不能为空");
            return null;
        }
        if (tel.length() < 10) {
            showShortToast("电话号码长度错误");
            return null;
        }
        if (payee.isEmpty()) {
            showShortToast("收款人名称不能为空");
            return null;
        }
        if (rechecker.isEmpty()) {
            showShortToast("复核人名称不能为空");
            return null;
        }
        if (drawer.isEmpty()) {
            showShortToast("开票人名称不能为空");
            return null;
        }
        if (!phone.isEmpty() && !CommonUtils.isCellPhoneNumber(phone)) {
            showShortToast("请输入正确的手机号");
            return null;
        }


        enterpriseInfo.nsrsbh = identifyIdEdit.getText().toString();
        enterpriseInfo.nsrmc = identifyNameEdit.getText().toString();
        enterpriseInfo.mobilePhone = phone;
        enterpriseInfo.telNumber = tel;
        enterpriseInfo.address = addr;
        enterpriseInfo.bankName = bankName;
        enterpriseInfo.bankAccount = bankAccount;
        enterpriseInfo.drawer.payee = payee;
        enterpriseInfo.drawer.rechecker = rechecker;
        enterpriseInfo.drawer.drawer = drawer;

        return enterpriseInfo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any query still running when the page stops; the presenter's isActive checks
        // separately drop results for a detached view.
        mPresenter.cancelQueryEnterpriseInfo();
    }

    public static EnterpriseInfoFragment newInstance() {
        return new EnterpriseInfoFragment();
    }

    @Override
    public void setPresenter(EnterpriseInfoContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showSaverResponseInfo(String msg) {
        hideWaitingDialog();
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void showEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        // The presenter calls this twice per load, first with the locally stored record and then
        // with the queried one. Empty staff names fall back to the administrator name, which is
        // written into the passed object itself before being shown.
        hideWaitingDialog();
        identifyIdEdit.setText(enterpriseInfo.nsrsbh);
        identifyNameEdit.setText(enterpriseInfo.nsrmc);

        addressEdit.setText(enterpriseInfo.address);
        bankNameEdit.setText(enterpriseInfo.bankName);
        bankAccountEdit.setText(enterpriseInfo.bankAccount);

        telEdit.setText(enterpriseInfo.telNumber);
        phoneEdit.setText(enterpriseInfo.mobilePhone);
        if (TextUtils.isEmpty(enterpriseInfo.drawer.payee)) {
            enterpriseInfo.drawer.payee = "管理员";
        }
        if (TextUtils.isEmpty(enterpriseInfo.drawer.rechecker)) {
            enterpriseInfo.drawer.rechecker = "管理员";
        }
        if (TextUtils.isEmpty(enterpriseInfo.drawer.drawer)) {
            enterpriseInfo.drawer.drawer = "管理员";
        }
        payeeEdit.setText(enterpriseInfo.drawer.payee);
        recheckerEdit.setText(enterpriseInfo.drawer.rechecker);
        drawerEdit.setText(enterpriseInfo.drawer.drawer);
    }

    @Override
    public void showQueryEnterpriseInfoFailed(String msg) {
        hideWaitingDialog();
        showLongToast(msg);
    }

    @Override
    public void onPageSelected() {
        // Queries only while the address field is empty, so once a record has filled it, selecting
        // the page again does not query again. The dialog appears after 300 ms, and its cancel id
        // 17 is matched in cancelAction.
        if (!isAdded()) {
            return;
        }
        if (addressEdit.getText().length() == 0) {
            setWaitingDialogDelayShow(300);
            showWaitingDialog(getString(R.string.waiting_query), 17);
            mPresenter.start();
        }
    }

    @Override
    protected void cancelAction(int cancelId) {
        // 17 is the cancel id passed to showWaitingDialog in onPageSelected; other ids are
        // ignored.
        if (cancelId == 17) {
            mPresenter.cancelQueryEnterpriseInfo();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means a soft-keyboard action: Next and Done move focus, and other actions
        // return false for default handling. A hardware Enter arrives as IME_NULL with an event
        // and is consumed on both key down and key up without moving focus.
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
        } else if (actionId == EditorInfo.IME_NULL) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Follows a fixed chain: address to landline, bank name to bank account, bank account to
     * payee, and the phone field hides the keyboard and keeps focus. Only the address, bank name,
     * bank account and phone fields register this listener in bindViews, so the landline, payee
     * and drawer branches run only if a listener is set on those fields.
     */
    private void moveFocus(TextView v) {
        if (v == addressEdit) {
            telEdit.requestFocus();
        }
        if (v == telEdit) {
            bankNameEdit.requestFocus();
        }
        if (v == bankNameEdit) {
            bankAccountEdit.requestFocus();
        }
        if (v == bankAccountEdit) {
            payeeEdit.requestFocus();
        }
        if (v == payeeEdit) {
            recheckerEdit.requestFocus();
        }
        if (v == drawerEdit) {
            phoneEdit.requestFocus();
        }
        if (v == phoneEdit) {
            hideSoftKeyboard();
            v.requestFocus();
        }
    }
}
