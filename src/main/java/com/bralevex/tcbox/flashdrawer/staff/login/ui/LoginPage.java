/*
 * Renders the login form and forwards user actions to the login presenter, showing a delayed
 * waiting dialog while a login or logout runs. Data binding routes clicks to the inner
 * LoginActions, which checks the account and password before calling the presenter. The presenter
 * must be set through setPresenter before onStart, because onStart calls its start method to fill
 * the account suggestions. After a successful login the page either opens the main page and
 * finishes the activity, or, if the user must replace the default password, asks whether to change
 * it or log out.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.databinding.PageLoginBinding;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.password.ChangePasswordPage;
import com.bralevex.tcbox.flashdrawer.staff.password.ForgetPwdPage;
import com.bralevex.tcbox.flashdrawer.staff.password.RegisterPage;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.List;

public final class LoginPage extends ViewPage<PageLoginBinding>
        implements LoginContract.LoginView{

    private EditText pwdField;

    private Button loginButton;

    private ImageView pwdToggle;

    /**
     * When true, the next changePwdStatus call masks the password; when false, it reveals it. It
     * starts false, so the first toggle reveals the text.
     */
    private boolean passwordMasked = false;

    /**
     * Assigned by setPresenter and used from onStart onward, so it must be set before the page
     * starts.
     */
    private LoginContract.LoginPresenter mPresenter;

    /**
     * Backs the account auto-complete field; updateAccountList replaces its whole contents.
     */
    private ArrayAdapter<String> accountAdapter;

    public static LoginPage newInstance() {
        return new LoginPage();
    }

    public LoginPage() {
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_login;
    }

    @Override
    public void initView(PageLoginBinding binding) {
        // Gives the layout a LoginActions instance; logoutAccount later reads it back through
        // getPresenter to reset the form.
        binding.setPresenter(new LoginActions());

        setToolbar(binding.getRoot(), R.id.toolbar, true);

        accountAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
        binding.accountField.setAdapter(accountAdapter);

        pwdField = binding.pwdField;
        loginButton = binding.doLogin;
        pwdToggle = binding.imgPwd;

        pwdField.clearFocus();
        // Shows the visibility toggle while the password field has focus. On focus loss it hides
        // the toggle only if the field is empty, so a typed password keeps its toggle.
        pwdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdToggle.setVisibility(View.VISIBLE);
                } else if (pwdField.getText().length() == 0) {
                    pwdToggle.setVisibility(View.INVISIBLE);
                }
            }
        });

        pwdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login is enabled only once the untrimmed text reaches 6 characters: with 5 the
                // button is disabled, with 6 it is enabled.
                if (s.length() < 6)
                    loginButton.setEnabled(false);
                else loginButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mViewBinding.accountField
                .setOnFocusChangeListener((v, hasFocus) -> {
                    // Ignores focus changes that arrive while the page is not visible.
                    if (!isVisible()) {
                        return;
                    }
                    if (hasFocus) {
                        // Opens the saved-account dropdown only when the field is empty and at
                        // least one remembered account exists.
                        if(mViewBinding.accountField.getText().length() == 0 &&
                                accountAdapter.getCount()> 0){
                            mViewBinding.accountField.showDropDown();
                        }
                    }
                });
        // Restricts what can be typed as the account using the filters from
        // InputFilters.getTaxCodeFilters.
        mViewBinding.accountField.setFilters(InputFilters.getTaxCodeFilters());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the presenter to push the remembered accounts back through updateAccountList, which
        // it does only while this view is active.
        mPresenter.start();
    }

    @Override
    public void showLogining() {
        // Sets a delay of 300 before the waiting dialog appears, the same value the logout path
        // uses.
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在登录...");
    }

    @Override
    public void showLoginSuccess(UserInfo userInfo) {
        hideWaitingDialog();
        // A user still on the default password must change it first; otherwise the main page
        // opens.
        if (userInfo.needChangePwd) {
            showConfirmChangePassword();
        } else {
            openMainPage();
        }
    }

    private void openMainPage() {
        // 打开主界面
        BaseAppContext.getInstance().getLauncher()
                .openFunction("page.main_page", null);

        // Finishing the activity removes the login screen once the main page has been launched.
        finishActivity();
    }

    @Override
    public void showLoginFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast(error.text);
    }

    @Override
    public void showLogouting() {
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在退出登录，请稍等...");
    }

    @Override
    public void showLogoutSuccess() {
        hideWaitingDialog();
    }

    @Override
    public void updateAccountList(List<String> accountList) {
        accountAdapter.clear();
        accountAdapter.addAll(accountList);
        accountAdapter.notifyDataSetChanged();

        // Posted so that it runs on a later pass of the UI thread, after the adapter update. With
        // exactly one saved account the field is filled with it, with two or more the dropdown
        // opens, and with none nothing happens.
        mViewBinding.getRoot().post(() -> {
            if (accountAdapter.getCount() == 1) {
                mViewBinding.accountField.setText(accountAdapter.getItem(0));
            } else if (accountAdapter.getCount() > 1) {
                mViewBinding.accountField.showDropDown();
            }
        });
    }

    @Override
    public void showLogoutFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast(error.text);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Offers two ways out: the left button logs the account out and the right button opens the
     * change-password page.
     */
    public void showConfirmChangePassword() {
        new SimpleDialog(getContext(), false, false)
                .setTitle("账号登录")
                .setContent("你正在使用默认密码登录，请更改默认的密码然后重新登录，账号才可以正常使用账号。")
                .setButtonLeft("退出账号")
                .setButtonRight("更改密码")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        logoutAccount();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        openChangePassword();
                    }
                })
                .show();
    }

    private void openChangePassword() {
        // Stores the logged-in user in the shared holder before opening the change-password page,
        // then clears the typed password.
        mPresenter.setChangePassword();
        showPage(ChangePasswordPage.class, null, null);
        mViewBinding.pwdField.getText().clear();
    }

    private void logoutAccount() {
        // Clears both fields and refocuses the account field before the logout request starts.
        mViewBinding.getPresenter().resetForm();

        showLogouting();
        mPresenter.doLogout();
    }

    public class LoginActions {

        public void doLogin() {
            // Both values are trimmed, so a password made only of spaces counts as empty and is
            // rejected below.
            String userName = mViewBinding.accountField.getText().toString().trim();
            String password = mViewBinding.pwdField.getText().toString().trim();

            if (userName.isEmpty()) {
                showShortToast("请输入用户的账号");
                mViewBinding.accountField.requestFocus();
                return;
            }

            if (password.isEmpty()) {
                showShortToast("请输入账号的密码");
                mViewBinding.pwdField.requestFocus();
                return;
            }
            mPresenter.doLogin(userName, password);
            // The waiting dialog is shown right after the request is handed to the presenter.
            showLogining();
        }

        public void changePwdStatus() {
            // Switches between the masked and the visible input type and mirrors the state in the
            // toggle icon's selected flag.
            if (passwordMasked) {
                pwdField.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdToggle.setSelected(false);
            } else {
                pwdField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdToggle.setSelected(true);
            }
            passwordMasked = !passwordMasked;
        }

        public void toForgetPwd() {
            showPage(ForgetPwdPage.class, null, null);
        }

        public void toRegister() {
            showPage(RegisterPage.class, null, null);
        }

        public void resetForm(){
            mViewBinding.accountField.getText().clear();
            mViewBinding.pwdField.getText().clear();

            mViewBinding.accountField.requestFocus();
        }
    }
}
