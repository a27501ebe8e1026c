/*
 * Forgotten-password page: it gathers phone, new password twice, captcha and tax number through a
 * validated form, then sends captcha and commit requests through ForgetPwdContract.Presenter. The
 * captcha returned by the presenter is stored in captchaValue and compared against what the user
 * types, so a commit only goes out after a captcha has been fetched and matched. While a captcha
 * is pending the send button is disabled and counts down through countdownTask, and a failure or a
 * reset of the captcha item re-enables it. PageActions holds the click handlers the layout binds
 * to, and FormBinder holds the validation rules and maps fields to PasswordChangeForm.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.databinding.ViewDataBinding;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.databinding.ForgetPwdBinding;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.staff.account.model.PasswordChangeForm;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage;
import com.bralevex.tcbox.ui.form.BaseForm;
import com.bralevex.tcbox.ui.form.Form;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.ItemFactory;
import com.bralevex.tcbox.ui.form.item.MatchValidator;
import com.bralevex.tcbox.ui.form.item.PairItem;
import com.bralevex.tcbox.ui.form.item.StringValidator;
import com.bralevex.tcbox.ui.form.item.TextViewItem;
import com.bralevex.tcbox.ui.form.item.ValueItem;
import com.bralevex.tcbox.ui.base.ViewPage;
import com.bralevex.tcbox.ui.widget.ClearEditText;

public class ForgetPwdPage extends ViewPage implements ForgetPwdContract.View2 {

    private ForgetPwdContract.Presenter mPresenter;
    private FormBinder form;
    private ClearEditText pwdInput;
    private ClearEditText rePwdInput;
    private ImageView pwdToggle;
    private ImageView rePwdToggle;

    /**
     * Holds the captcha returned by the server; it starts empty, so the form's "fetch a captcha"
     * rule fails until setCaptchaValue fills it.
     */
    private ValueItem<String> captchaValue = new ValueItem<>("", "");

    // Counts the resend button down once per second, then re-enables it
    private Runnable countdownTask = new Runnable() {
        // Shared across runs: from 60 the label steps down once per second, and the run that
        // starts at 1 sets "1s", drops to 0, then switches straight to the refetch text,
        // re-enables the button and restores 60 for the next send.
        public int mCount = 60;

        @Override
        public void run() {
            ((ForgetPwdBinding) mViewBinding).sendCaptcha.setText(String.format("%ds", mCount));
            mCount -= 1;
            if (mCount > 0) {
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.postDelayed(this, 1000);
            } else {
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.setText(R.string.refetch_captcha);
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
                mCount = 60;
            }
        }
    };

    @Override
    protected void initView(ViewDataBinding dataBinding) {
        bindViews((ForgetPwdBinding) dataBinding);
    }

    @Override
    public void setCaptchaValue(String captcha) {
        hideWaitingDialog();
        showLongToast(String.format("短信验证码已经发送到 %s，请查看短信",
                ((ForgetPwdBinding) mViewBinding).userName.getText().toString().trim()));
        // The stored value is what the PairItem match rule in FormBinder checks the typed captcha
        // against.
        captchaValue.setValue(captcha);
        ((ForgetPwdBinding) mViewBinding).sendCaptcha.setText("60s");
        ((ForgetPwdBinding) mViewBinding).captcha.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ForgetPwdBinding) mViewBinding).captcha.requestFocus();
                // Delayed by 100 ms so the focus change and the first countdown tick run after the
                // current UI work; the tick rewrites the same "60s" set just above.
                countdownTask.run();
            }
        }, 100);
    }

    @Override
    public void showSendCaptchaFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast("获取短信验证码失败：\n" + error.formatText());
        ((ForgetPwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
    }

    @Override
    public void showCommitSuccess() {
        hideWaitingDialog();
        showLongToast("密码修改成功，请用新密码登录");
        // If resetting reaches the captcha item, onResetItem stops the countdown and restores the
        // send button before the page is left.
        form.resetForm();
        showPage(LoginPage.class, null, null);
        clearBackStack();
    }

    @Override
    public void showCommitFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast("修改密码失败：\n" + error.formatText());
    }

    @Override
    protected void cancelAction(int delayAction) {
        // 17 is the same code both waiting dialogs on this page are opened with, so either a
        // pending captcha request or a pending commit is cancelled through the presenter.
        if (delayAction == 17) {
            mPresenter.cancelLastAction();
        }
    }

    private void submit() {
        showWaitingDialogWithDelay("正在修改密码...", 17);
        // The form was already validated by commitPassword before this is called, so getFormData
        // only reads the field texts.
        mPresenter.commitNewPassword(form.getFormData());
    }

    public void setPresenter(ForgetPwdContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_forget_pwd;
    }

    protected void bindViews(ForgetPwdBinding binding) {
        binding.setPresenter(new PageActions());
        setToolbar(binding.getRoot(), R.id.toolbar, true);

        pwdInput = binding.password;
        pwdToggle = binding.imgPwd;
        // The toggle icon appears on focus and is hidden on focus loss only when the field is
        // empty, so once text is entered the toggle stays visible.
        pwdInput.clearFocus();
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdToggle.setVisibility(View.VISIBLE);
                } else {
                    int textLen = pwdInput.getText().length();
                    if (textLen == 0) {
                        pwdToggle.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        rePwdInput = binding.repassword;
        rePwdToggle = binding.imgRePwd;
        rePwdInput.clearFocus();
        rePwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rePwdToggle.setVisibility(View.VISIBLE);
                } else {
                    int textLen = rePwdInput.getText().length();
                    if (textLen == 0) {
                        rePwdToggle.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        form = new FormBinder(binding);
    }

    public class PageActions {
        private boolean pwdVisible;
        private boolean rePwdVisible;

        public void sendCaptcha() {
            // Only the phone item is validated here; the passwords and captcha are checked later,
            // on commit.
            if (form.checkFormItem(form.phone).hasError()) {
                return;
            }

            showWaitingDialogWithDelay("正在获取验证码...", 17);
            ((ForgetPwdBinding) mViewBinding).sendCaptcha.setEnabled(false);
            mPresenter.sendCaptcha(form.phone.getValue());
        }

        public void commitPassword() {
            // Validates every rule in FormBinder; on the first error onCheckItemError shows it,
            // and nothing is submitted.
            if (form.checkForm(true).isOK()) {
                submit();
            }
        }

        public void changePwdStatus() {
            // pwdVisible tracks the current mode and is flipped after each call; the toggle's
            // selected state mirrors it so the icon matches.
            if (pwdVisible) {
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdToggle.setSelected(false);
            } else {
                pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdToggle.setSelected(true);
            }
            pwdVisible = !pwdVisible;
        }

        public void changeRePwdStatus() {
            if (rePwdVisible) {
                rePwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                rePwdToggle.setSelected(false);
            } else {
                rePwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                rePwdToggle.setSelected(true);
            }
            rePwdVisible = !rePwdVisible;
        }
    }

    private class FormBinder extends BaseForm<PasswordChangeForm> implements Form.FormListener {
        TextViewItem<TextView> phone;

        public FormBinder(ForgetPwdBinding binding) {
            // Kept as a field with a cast so sendCaptcha can validate it alone and read its value.
            phone = (TextViewItem) ItemFactory.create(binding.userName);
            FormItem pwdItem = ItemFactory.create(binding.password);
            FormItem rePwdItem = ItemFactory.create(binding.repassword);
            FormItem captchaItem = ItemFactory.create(binding.captcha);
            // Rules: the phone must be 11 digits starting with 1 then one of 3, 5, 7 or 8; both
            // passwords need at least 8 characters and must match; captchaValue must be non-empty,
            // meaning a captcha was fetched; the typed captcha needs at least 6 characters and
            // must equal the fetched one.
            putItem(phone, new StringValidator("请输入你的手机号码")
                    .addFormat("[1][3578]\\d{9}", "请输入正确的手机号"))
                    .putItem(pwdItem, new StringValidator("请输入你的登录密码").addMinLength(8, "登录密码最少为8字符"))
                    .putItem(rePwdItem, new StringValidator("请重新确认你的登录密码")
                            .addMinLength(8, "登录密码最少为8个字符"))
                    .putItem(new PairItem(pwdItem, rePwdItem),
                            new MatchValidator("登录密码和确认密码不一致"))
                    .putItem(captchaValue, new StringValidator("请获取短信验证码"))
                    .putItem(binding.captcha, new StringValidator("请输入短信验证码")
                            .addMinLength(6, "短信验证码最少6位"))
                    .putItem(new PairItem(captchaValue, captchaItem),
                            new MatchValidator("验证码不正确，请重新输入"));
            setFormListener(this);
        }

        @Override
        public PasswordChangeForm getFormData() {
            // Builds the request from the current field texts; the confirm password is left out
            // because validation already required it to equal the password.
            PasswordChangeForm form = new PasswordChangeForm();

            form.cellPhone = TextViewItem.getText(((ForgetPwdBinding) mViewBinding).userName);
            form.password = TextViewItem.getText(((ForgetPwdBinding) mViewBinding).password);
            form.captcha = TextViewItem.getText(((ForgetPwdBinding) mViewBinding).captcha);
            form.nsrsbh = TextViewItem.getText(((ForgetPwdBinding) mViewBinding).taxNumber);

            return form;
        }

        @Override
        public void setFormData(PasswordChangeForm form) {
            ((ForgetPwdBinding) mViewBinding).userName.setText(form.cellPhone);
            ((ForgetPwdBinding) mViewBinding).password.setText(form.password);
            ((ForgetPwdBinding) mViewBinding).repassword.setText(form.password);
            ((ForgetPwdBinding) mViewBinding).captcha.setText(form.captcha);
        }

        @Override
        public void onCheckItemError(FormItem item, ErrorInfo error) {
            // Shows the failing rule's message and moves focus to that field.
            showShortToast(error.text);
            requestFocusFor(item.getView());
        }

        @Override
        public void onResetItem(FormItem item) {
            // Only the captcha field's reset matters: the pending countdown is removed and the
            // button goes back to its initial enabled text.
            if (item.getView() == ((ForgetPwdBinding) mViewBinding).captcha) {
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.removeCallbacks(countdownTask);
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.setEnabled(true);
                ((ForgetPwdBinding) mViewBinding).sendCaptcha.setText(R.string.fetch_captcha);
            }
        }

        @Override
        public void onEnabledItem(FormItem item, boolean isEnabled) {

        }
    }
}
