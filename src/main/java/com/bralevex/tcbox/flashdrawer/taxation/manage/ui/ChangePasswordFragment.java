/*
 * Lets the user change one of two device passwords. The spinner picks the kind, and that choice
 * sets the minimum length for the old password. The save button runs a length check, then a
 * content check, and only then hands the request to the presenter. The presenter comes in through
 * setPresenter and is started on every resume; it answers through showSksbbh, onUpdatePwdSuccess
 * and onUpdatePwdFailed, which close the waiting dialog opened at submit time. The toolbar's home
 * item returns to the host's first page.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class ChangePasswordFragment extends ViewFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, PasswordContract.PasswordView {

    private View rootView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView taxDeviceCodeView;
    private PasswordContract.PasswordPresenter mPresenter;

    private Spinner passwordTypeSpinner;
    /**
     * Minimum length of the old password, set by onItemSelected: 1 for the first spinner entry, 6
     * for the second.
     */
    private int passwordType = 1; // 不同密码种类对应的密码长度不一样， 这里用来记录当前操作的口令长度
    /**
     * Minimum length for both the new and the repeated password; it is the same for both password
     * kinds.
     */
    private int defaultPasswordType = 6; // 新口令的最小长度
    /**
     * Starts as the first spinner entry's name, so length messages name the right kind before any
     * selection event arrives.
     */
    private String passwordTypeName = "税控盘口令";// 密码种类名称
    private Button saveButton;


    public ArrayAdapter<String> spannerAdapter; // spanner的适配器

    public static final String TYPE = "TYPE";
    public static final int SHOW_SINGLE = 1;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance(int type) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter must already be set through setPresenter by now, or this call throws a
        // NullPointerException; it runs again on every resume.
        mPresenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_edit_password, container, false);
        oldPwdEdit = (EditText) rootView.findViewById(R.id.pwd);
        newPwdEdit = (EditText) rootView.findViewById(R.id.newPwd);
        confirmPwdEdit = (EditText) rootView.findViewById(R.id.confirm_pwd);
        taxDeviceCodeView = (TextView) rootView.findViewById(R.id.taxDeviceCode);
        saveButton = (Button) rootView.findViewById(R.id.save);
        newPwdEdit.setFilters(InputFilters.getNewPasswordFilters());
        confirmPwdEdit.setFilters(InputFilters.getNewPasswordFilters());


        // 初始化下拉列表
        passwordTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        spannerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_psw);
        spannerAdapter.setDropDownViewResource(R.layout.spinner_item);
        spannerAdapter.add("税控盘口令");
        spannerAdapter.add("证书口令");
        passwordTypeSpinner.setAdapter(spannerAdapter);
        passwordTypeSpinner.setOnItemSelectedListener(this);
        saveButton.setOnClickListener(this);
        setToolbar(rootView, R.id.toolbar, true);
        return rootView;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showFirstPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdatePwdSuccess(int pwdType) {
        // Clears all three fields only on success; on failure the entries stay so the user can
        // correct them.
        hideWaitingDialog();
        ViewUtils.showShortToast("口令修改成功");
        oldPwdEdit.setText("");
        newPwdEdit.setText("");
        confirmPwdEdit.setText("");
    }

    @Override
    public void onUpdatePwdFailed(int errCode, String errMsg) {
        ViewUtils.showLongToast(errMsg);
        hideWaitingDialog();
    }

    @Override
    public void showSksbbh(String sksbbh) {
        taxDeviceCodeView.setText(sksbbh);
    }

    @Override
    public void setPresenter(PasswordContract.PasswordPresenter presenter) {
        mPresenter = presenter;
    }

    private void submitPasswordChange() {
        if (!validateInputs()) return;
        showWaitingDialog("口令更改中，请稍候...");
        // Sends the spinner position (0 or 1), not passwordType, with the trimmed old and new
        // passwords; the confirmation is not sent because validateInputs has already matched it.
        mPresenter.doUpdatePassword(passwordTypeSpinner.getSelectedItemPosition(),
                oldPwdEdit.getText().toString().trim(),
                newPwdEdit.getText().toString().trim());
    }

    /**
     * Checks trimmed text in order: all three non-empty, new equals confirmation, new differs from
     * old. The first failure shows its toast and returns false. For example, old "123456", new
     * "abcdef" and confirm "abcdeg" stop at the second check.
     */
    private boolean validateInputs() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            showShortToast("口令不能为空");
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            showShortToast("两次输入的口令不一致");
            return false;
        }
        if (newPwd.equals(oldPwd)) {
            showShortToast("原口令和新口令一致");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.save) {
            // The length check runs before validateInputs, so a blank old password is reported by
            // the length check's own message first.
            if (checkPasswordLengths(passwordType, defaultPasswordType, passwordTypeName)) {
                submitPasswordChange();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 选择口令种类之后记录当前选中的种类， 所有操作按照此种类执行
        passwordTypeName = spannerAdapter.getItem(position);
        // Matching uses the displayed text, so these names must stay identical to those added to
        // spannerAdapter in onCreateView; any other text leaves passwordType unchanged.
        if (passwordTypeName.equals("税控盘口令")) {
            passwordType = 1;
        }
        if (passwordTypeName.equals("证书口令")) {
            passwordType = 6;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /* 检查原口令、新口令和重复口令的长度 */
    private boolean checkPasswordLengths(int oldPsdLength, int newPsdLength, String psdTypeName) {
        // Lengths are measured on untrimmed text, unlike validateInputs. Example: the certificate
        // kind gives oldPsdLength 6, so a 5-character old password fails with the digit-count
        // message, while an empty one gets the empty-password message.
        if (oldPwdEdit.getText().toString().length() < oldPsdLength) {
            if (oldPwdEdit.getText().toString().length() == 0) {
                ViewUtils.showShortToast("原口令不能为空");
            } else {
                ViewUtils.showShortToast(psdTypeName + "的原口令位数不正确");
            }

            return false;
        }

        // The new and repeated passwords must each reach newPsdLength (6 from onClick), and each
        // shortfall has its own message.
        if (newPwdEdit.getText().toString().length() < newPsdLength) {
            ViewUtils.showShortToast(psdTypeName + "的新口令位数不正确");
            return false;
        }
        if (confirmPwdEdit.getText().toString().length() < newPsdLength) {
            ViewUtils.showShortToast(psdTypeName + "的重复口令位数不正确");
            return false;
        }

        return true;
    }
}
