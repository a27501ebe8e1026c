/*
 * Android page for setting a new password after SMS verification, acting as the View of
 * PasswordContract. Binding the layout wires PageActions as the handlers and builds
 * PasswordFormBinding, which validates the inputs and maps them to and from a PasswordChangeForm.
 * Sending a captcha disables the button and calls the presenter. On success the page stores the
 * returned code and starts a countdown that later re-enables the button. Committing validates
 * locally, including matching the typed code against the stored one, then passes the form to the
 * presenter; success resets the form and opens the login page.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.databinding.ViewDataBinding;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageChangePwdBinding;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage;
import com.bralevex.tcbox.ui.base.ViewPage;
import com.bralevex.tcbox.ui.form.BaseForm;
import com.bralevex.tcbox.ui.form.Form;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.ItemFactory;
import com.bralevex.tcbox.ui.form.item.MatchValidator;
import com.bralevex.tcbox.ui.form.item.PairItem;
import com.bralevex.tcbox.ui.form.item.StringValidator;
import com.bralevex.tcbox.ui.form.item.TextViewItem;
import com.bralevex.tcbox.ui.form.item.ValueItem;
import com.bralevex.tcbox.ui.widget.ClearEditText;

/**
 * 修改密码页.
 */
public class ChangePasswordPage extends ViewPage implements PasswordContract.View {
    /**
     * Must be set through setPresenter before onStart, which calls start() on it.
     */
    private PasswordContract.Presenter mPresenter;

    /** 为给Form绑定验证码值 */
    private ValueItem<String> captchaValue = new ValueItem<String>("", "");
    /** Form输入表单 */
    private PasswordFormBinding formBinder;

    private ImageView passwordToggle, repasswordToggle;
    private ClearEditText passwordField, repasswordField;
    /**
     * Replaced in place by showUserInfo. getFormData reads its account as the taxpayer id, so
     * until user info arrives that id comes from this blank instance.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    protected void initView(ViewDataBinding viewBinding) {
        bindViews((PageChangePwdBinding) viewBinding);
    }


    @Override
    public void showUserInfo(UserInfo info) {
        userInfo.replace(info);
        PasswordChangeForm form = formBinder.getFormData();
        // Only the phone is changed; the other values are read from the current inputs and written
        // back.
        form.cellPhone = info.mobile;
        // setFormData also copies the password into the confirm field, because the form data has
        // no confirm value. Saving the typed confirm text here and restoring it afterwards keeps
        // what the user entered.
        String repassword = TextViewItem.getText(((PageChangePwdBinding) mViewBinding).repassword);
        formBinder.setFormData(form);
        repasswordField.setText(repassword);
    }

    @Override
    public void setCaptchaValue(String value) {
        hideWaitingDialog();

        showLongToast(String.format("短信验证码已经发送到 %s，请查看短信", ((PageChangePwdBinding) mViewBinding).userName.getText().toString().trim()));
        captchaValue.setValue(value);
        // 开启倒计时
        ((PageChangePwdBinding) mViewBinding).sendCaptcha.setText("60s");
        ((PageChangePwdBinding) mViewBinding).captcha.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((PageChangePwdBinding) mViewBinding).captcha.requestFocus();
                // 启动倒计时
                countdownTask.run();
            }
        }, 100);
    }

    /** 倒计时任务，每秒通过 postDelayed 再次执行自身 */
    private Runnable countdownTask = new Runnable() {
        // One counter is shared by every run, because the same Runnable reposts itself. It
        // persists between countdowns and is set back to 60 only when a countdown reaches its end.
        public int mCount = 60;    // 默认的倒计时时间为1分钟

        @Override
        public void run() {
            ((PageChangePwdBinding) mViewBinding).sendCaptcha.setText(String
                    .format("%ds", mCount));
            mCount--;

            // Trace: the first run shows 60s and leaves 59. The run that finds 1 shows 1s, drops
            // to 0 and at once swaps in the refetch label, so the button re-enables about 59
            // seconds after the first tick.
            if (mCount > 0) {
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.postDelayed(countdownTask, 1000);
            } else {
                // 修改显示的文字，可以再一次点击发送短信验证码
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.setText(R.string.refetch_captcha);
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
                // 重新初始化 倒计时时间
                mCount = 60;
            }
        }
    };

    @Override
    public void showSendCaptchaFailed(ErrorInfo info) {
        // Re-enables the send button that sendCaptcha disabled, since no countdown was started.
        hideWaitingDialog();
        showLongToast("获取短信验证码失败：\n" + info.formatText());
        ((PageChangePwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
    }

    @Override
    public void showCommitSuccess() {
        hideWaitingDialog();
        showLongToast("密码修改成功，请用新密码登录");

        formBinder.resetForm();
        ((PageChangePwdBinding) mViewBinding).sendCaptcha.removeCallbacks(countdownTask);
        navigateToLogin();
    }

    private void navigateToLogin() {
        showPage(LoginPage.class, null, null);
        clearBackStack();
    }

    @Override
    public void showCommitFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast("修改密码失败：\n" + error.formatText());
    }

    @Override
    protected void cancelAction(int requestCode) {
        switch (requestCode) {
            // Both waiting dialogs on this page use request code 17, so cancelling either one
            // cancels the presenter's last action.
            case 17:
                mPresenter.cancelLastAction();
                break;
        }
    }

    private void submitPassword() {
        showWaitingDialogWithDelay("正在修改密码...", 17);

        // getFormData adds the taxpayer id from userInfo. The confirm password is validated but
        // not sent.
        mPresenter.commitNewPassword(formBinder.getFormData());
    }

    public void setPresenter(PasswordContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /** 页面布局. */
    @Override
    protected int getPageLayoutId() {
        return R.layout.page_change_pwd;
    }

    /** 页面上的交互事件. */
    protected void bindViews(PageChangePwdBinding binding) {
        // The layout's presenter variable is PageActions, not mPresenter.
        binding.setPresenter(new PageActions());
        setToolbar(binding.getRoot(), R.id.toolbar, true);

        passwordField = binding.password;
        passwordToggle = binding.imgPwd;
        passwordField.clearFocus();
        // The visibility toggle appears while the field has focus. On blur it hides only when the
        // field is empty, so a filled field keeps its toggle.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean has) {
                if (has) {
                    passwordToggle.setVisibility(View.VISIBLE);
                } else {
                    if (passwordField.getText().length() == 0)
                        passwordToggle.setVisibility(View.INVISIBLE);
                }
            }
        });

        repasswordField = binding.repassword;
        repasswordToggle = binding.imgRePwd;
        repasswordField.clearFocus();
        // Same focus rule for the confirm field and its toggle.
        repasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean has) {
                if (has) {
                    repasswordToggle.setVisibility(View.VISIBLE);
                } else {
                    if (repasswordField.getText().length() == 0)
                        repasswordToggle.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Built last. showUserInfo and submitting both use formBinder, so they depend on initView
        // having already run.
        formBinder = new PasswordFormBinding(binding);
    }

    public class PageActions {
        /**
         * Both flags start false, so the first tap reveals the text.
         */
        private boolean passwordVisible, repasswordVisible;

        /** 发送短信报文. */
        public void sendCaptcha() {
            // Only the user name is validated before sending; the rest of the form is checked at
            // commit.
            if (formBinder.checkFormItem(formBinder.userNameView).hasError())
                return;

            showWaitingDialogWithDelay("正在获取验证码...", 17);

            // 不让再发送短信验证码，防止频发短信验证码
            ((PageChangePwdBinding) mViewBinding).sendCaptcha.setEnabled(false);
            // The button stays disabled until showSendCaptchaFailed or the end of the countdown
            // enables it again.
            mPresenter.sendCaptcha(formBinder.userNameView.getValue());
        }

        /** 提交修改后的密码. */
        public void commitPassword() {
            // Runs the validators registered in PasswordFormBinding; only an OK result submits.
            if (formBinder.checkForm(true).isOK())
                submitPassword();
        }

        /** 切换密码显示状态 */
        public void changePwdStatus() {
            if (passwordVisible) {
                // Hiding sets the text class together with the password variation. Showing sets
                // only the visible-password variation.
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT|
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggle.setSelected(false);
            } else {
                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggle.setSelected(true);
            }
            passwordVisible = !passwordVisible;
        }

        /** 切换密码显示状态 */
        public void changeRePwdStatus() {
            if (repasswordVisible) {
                repasswordField.setInputType(InputType.TYPE_CLASS_TEXT|
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                repasswordToggle.setSelected(false);
            } else {
                repasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                repasswordToggle.setSelected(true);
            }
            repasswordVisible = !repasswordVisible;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart each time the page starts, so mPresenter must already be set.
        mPresenter.start();
    }

    /** 密码等修改的表单数据与页面上控件绑定. */
    private class PasswordFormBinding extends BaseForm<PasswordChangeForm> implements Form.FormListener {
        TextViewItem<TextView> userNameView;

        public PasswordFormBinding(PageChangePwdBinding binding) {
            // The cast assumes the factory returns a TextViewItem for this view.
            userNameView = (TextViewItem<TextView>) ItemFactory.create(binding.userName);
            userNameView.setEnabled(false);
            FormItem passwordView = ItemFactory.create(binding.password);
            FormItem repasswordView = ItemFactory.create(binding.repassword);
            FormItem captchaView = ItemFactory.create(binding.captcha);

            // Validators, in order: the password is present and at least 8 characters, and the
            // confirm field meets the same rule. The two passwords must be equal. A code must have
            // been fetched, and a code of at least 6 characters typed. The typed code must equal
            // the fetched one. Failures are reported through onCheckItemError.
            putItem(passwordView, new StringValidator("请输入你的登录密码")
                    .addMinLength(8, "登录密码最少为8字符")
            ).putItem(repasswordView, new StringValidator("请重新确认你的登录密码")
                    .addMinLength(8, "登录密码最少为8个字符")
            ).putItem(new PairItem(passwordView, repasswordView), new MatchValidator("登录密码和确认密码不一致")
            ).putItem(captchaValue, new StringValidator("请获取短信验证码")
            ).putItem(binding.captcha, new StringValidator("请输入短信验证码")
                    .addMinLength(6, "短信验证码最少6位")
            ).putItem(new PairItem(captchaValue, captchaView), new MatchValidator("验证码不正确，请重新输入")
            );

            setFormListener(this);
        }

        @Override
        public PasswordChangeForm getFormData() {
            PasswordChangeForm info = new PasswordChangeForm();
            info.cellPhone = TextViewItem.getText(((PageChangePwdBinding) mViewBinding).userName);
            info.password = TextViewItem.getText(((PageChangePwdBinding) mViewBinding).password);
            info.captcha = TextViewItem.getText(((PageChangePwdBinding) mViewBinding).captcha);
            // The taxpayer id comes from the account in userInfo, not from any input.
            info.nsrsbh = userInfo.account;
            return info;
        }

        @Override
        public void setFormData(PasswordChangeForm info) {
            ((PageChangePwdBinding) mViewBinding).userName.setText(info.cellPhone);
            ((PageChangePwdBinding) mViewBinding).password.setText(info.password);
            ((PageChangePwdBinding) mViewBinding).repassword.setText(info.password);
            ((PageChangePwdBinding) mViewBinding).captcha.setText(info.captcha);

            // The phone field is enabled only when no phone is known, so the user can type one. A
            // known phone leaves the field's state unchanged.
            if (TextUtils.isEmpty(info.cellPhone))
                ((PageChangePwdBinding) mViewBinding).userName.setEnabled(true);
        }

        @Override
        public void onCheckItemError(FormItem item, ErrorInfo error) {
            // Shows the validator's message and moves focus to the failing input.
            showShortToast(error.text);
            requestFocusFor(item.getView());
        }

        @Override
        public void onEnabledItem(FormItem item, boolean enabled) {
        }

        @Override
        public void onResetItem(FormItem item) {
            // Applies only to a reset item backed by the send button. It stops the countdown,
            // re-enables the button and shows the initial fetch label.
            if (item.getView() == ((PageChangePwdBinding) mViewBinding).sendCaptcha) {
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.removeCallbacks(countdownTask);
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
                ((PageChangePwdBinding) mViewBinding).sendCaptcha.setText(R.string.fetch_captcha);
            }
        }
    }
}
