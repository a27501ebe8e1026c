/*
 * Runs the account registration form: phone number, real name, company name with tax ID, an SMS
 * code and a business-license photo. Typing a company name schedules a delayed lookup through the
 * presenter. The results fill an autocomplete adapter whose positions match the companies list, so
 * an exact name match copies that company's tax ID into its field. Requesting a code disables the
 * send button and starts a 60-second countdown, and the code the presenter returns is kept and
 * compared with what the user types. Submitting builds a RegisterInfo from the fields, and success
 * locks the form and swaps the submit button for a done button.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageUserRegBinding;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.staff.account.model.RegisterInfo;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.LoginPage;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.PicassoImageLoader;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class RegisterPage extends ViewPage implements View.OnFocusChangeListener, TextView.OnEditorActionListener, RegisterContract.View2 {
    /**
     * Request code passed to startActivityForResult; onActivityResult only reads picker results
     * that come back with this code.
     */
    public static final int IMAGE_PICKER = 2;

    /**
     * Filled in through setPresenter, which RegisterPresenter's constructor calls, so it must be
     * set before any send, lookup or submit action runs.
     */
    private RegisterContract.Presenter mPresenter;

    /**
     * Empty until showLicenseImage accepts a jpg or png path; validateInputs rejects submission
     * while it is empty.
     */
    private String licensePath = "";
    /**
     * Code returned by the presenter after a successful request; empty means no code has been
     * requested since the last reset.
     */
    private String captchaValue = "";

    /**
     * Required fields with their empty-field messages. Each bind adds fresh WeakReference keys, so
     * the map has to be cleared first or entries would pile up. The LinkedHashMap keeps the phone,
     * company, tax ID order.
     */
    private Map<WeakReference<TextView>, ViewFragment.CheckLength> checkRules = new LinkedHashMap<>();

    /**
     * Kept index-aligned with companyAdapter: updateCompanySuggestions builds the adapter's names
     * from this list in the same order, and fillTaxCode uses an adapter position as an index here.
     */
    private List<PurchaserModel> companies = new ArrayList<>();
    private ArrayAdapter<String> companyAdapter;
    /**
     * Last company text handled by onCompanyNameChanged; queryCompanyTask reads it when it runs,
     * not when it is scheduled.
     */
    private String companyName = "";

    @Override
    protected void initView(ViewDataBinding viewModel) {
        bindView((PageUserRegBinding) viewModel);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_user_reg;
    }

    /**
     * Sets up the picker, binding handlers, input filters, the company watcher and the
     * required-field rules, then restores any license image already chosen.
     */
    protected void bindView(PageUserRegBinding binding) {
        configureImagePicker();

        binding.setPresenter(new PageActions());

        setToolbar(binding.getRoot(), R.id.toolbar, true);

        binding.company.setFilters(InputFilters.getDepartmentNameFilters());
        binding.realName.setFilters(InputFilters.getStaffNameFilters());

        // Starts empty and is not attached to the view, so getPosition returns -1 until
        // updateCompanySuggestions replaces it.
        companyAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);

        binding.company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Debounces the lookup first, then fills the tax ID if the text already equals a
                // known suggestion.
                String name = s.toString();
                onCompanyNameChanged(name);
                fillTaxCode(name);
            }
        });
        // The IME Next key on the company field goes to onEditorAction, which may jump to the tax
        // ID field.
        binding.company.setOnEditorActionListener(this);

        binding.userName.setOnFocusChangeListener(this);
        binding.realName.setOnFocusChangeListener(this);

        checkRules.clear();
        checkRules.put(new WeakReference<>(binding.userName), new ViewFragment.CheckLength("请输入你的手机号码"));
        checkRules.put(new WeakReference<>(binding.company), new ViewFragment.CheckLength("请输入你的企业名称"));
        checkRules.put(new WeakReference<>(binding.nsrsbh), new ViewFragment.CheckLength("请输入你的企业的纳税人识别号"));

        ((PageUserRegBinding) mViewBinding).yyZzZp.post(new Runnable() {
            @Override
            public void run() {
                // Posted so yyZzZp has been laid out and has a width and height for the image
                // loader; while licensePath is still empty this returns at once.
                showLicenseImage(licensePath);
            }
        });
    }

    /**
     * Configures the shared ImagePicker instance for single-image selection, which is why
     * onActivityResult only reads the first returned item.
     */
    private void configureImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);           //是否允许裁剪
        imagePicker.setSaveRectangle(true);   //是否按矩形区域保存
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(720);
        imagePicker.setFocusHeight(1280);
        imagePicker.setOutPutX(720);
        imagePicker.setOutPutY(1280);
    }

    @Override
    protected void onBack() {
        // Going back clears every field, the stored code, the license path and the countdown.
        resetForm();
    }

    @Override
    protected boolean onWillBack() {
        // True lets back navigation proceed; otherwise the confirm dialog is shown and navigation
        // is blocked.
        if (isCanBack())
            return true;
        showExitConfirm();
        return false;
    }

    private void showExitConfirm() {
        new SimpleDialog(getContext(), false, false)
                .setTitle(getString(R.string.title_user_reg))
                .setContent("账号注册还没完成，你确定要退出？")
                .setButtonLeft("继续注册")
                .setButtonRight("退出")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Marks the page as leavable before switching to the login page, so
                        // onWillBack does not show this dialog again. The back stack is then
                        // cleared and the form wiped.
                        setCanBack(true);
                        showPage(LoginPage.class, null, null);
                        clearBackStack();
                        resetForm();
                    }
                })
                .show();

    }
    /**
     * 公司名称变化了，就需要查询一下输入框的实际文本是否为已知的同名公司
     *
     * @param name 公司名称
     */
    private void onCompanyNameChanged(String name) {
        // Skips the empty-to-empty case so that clearing the field on a fresh page does not cancel
        // or schedule anything.
        if (name.isEmpty() && companyName.isEmpty())
            return;

        // Same text as last time, for example after showCompany set companyName before calling
        // setText. This closes the dropdown and does not query again.
        if (companyName.equals(name)) {
            ((PageUserRegBinding) mViewBinding).company.dismissDropDown();
            return;
        }

        // Each change cancels the pending lookup, so only the text held 300 ms after the last
        // keystroke is queried.
        companyName = name;
        ((PageUserRegBinding) mViewBinding).company.removeCallbacks(queryCompanyTask);

        // One character, or none, is too short to query. For example, "A" schedules nothing while
        // "AB" schedules a lookup.
        if (companyName.length() < 2)
            return;

        // 名称在现有列表中存在吗
        if (companyAdapter.getPosition(companyName) >= 0)
            return;

        // 延迟0.3s后，查询公司列表
        ((PageUserRegBinding) mViewBinding).company.postDelayed(queryCompanyTask, 300);
    }

    /**
     * 查询匹配公司名称的任务
     */
    private Runnable queryCompanyTask = new Runnable() {
        @Override
        public void run() {
            // Checked again because the text may have been shortened after this task was posted.
            if (companyName.length() < 2)
                return;
            mPresenter.queryCompanyByName(companyName);
        }
    };

    /**
     * ArrayAdapter.getPosition matches the whole text with equals. With suggestions ["A公司",
     * "B公司"], typing "B公司" gives position 1, and companies.get(1).taxCode fills the tax ID field.
     * Any other text leaves the tax ID as it is.
     */
    private void fillTaxCode(String name) {
        int pos = companyAdapter.getPosition(name);
        if (pos < 0)
            return;

        PurchaserModel purchaser = companies.get(pos);

        ((PageUserRegBinding) mViewBinding).nsrsbh.setText(purchaser.taxCode);
    }

    @Override
    public void showCompany(PurchaserModel company) {
        // Set before setText so that the watcher sees an unchanged name and does not start a
        // lookup.
        companyName = company.name;

        ((PageUserRegBinding) mViewBinding).company.setText(company.name);
        ((PageUserRegBinding) mViewBinding).nsrsbh.setText(company.taxCode);

        // Seeds the suggestions only when none exist, so this company can be matched by
        // fillTaxCode later.
        if (companies.isEmpty()) {
            List<PurchaserModel> list = new ArrayList<>();
            list.add(company);
            setCompanyList(list);
        }
    }

    @Override
    public void setCompanyList(List<PurchaserModel> list) {
        // A null list is treated as empty.
        if (list == null)
            list = new ArrayList<>();

        // An empty result, including the one the presenter sends after a lookup error, keeps the
        // current suggestions.
        if (list.isEmpty())
            return;

        companies.clear();
        companies.addAll(list);
        updateCompanySuggestions();
    }

    /**
     * Replaces the adapter rather than its contents; the field is reassigned so later getPosition
     * calls see the new names.
     */
    private void updateCompanySuggestions() {
        List<String> names = new ArrayList<>();
        for (PurchaserModel purchaser : companies)
            names.add(purchaser.name);

        companyAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, names);

        ((PageUserRegBinding) mViewBinding).company.setAdapter(companyAdapter);
        // The dropdown is only touched while the company field has focus. The check is posted so
        // it runs after setAdapter has taken effect.
        if (((PageUserRegBinding) mViewBinding).company.hasFocus())
            ((PageUserRegBinding) mViewBinding).company.post(new Runnable() {
                @Override
                public void run() {
                    int pos = companyAdapter.getPosition(((PageUserRegBinding) mViewBinding).company.getText().toString().trim());
                    int count = companyAdapter.getCount();
                    // Shows the dropdown if there are two or more names, or one name that differs
                    // from the text. A single name equal to the text closes it.
                    if (count > 1 || (count > 0 && pos < 0))
                        ((PageUserRegBinding) mViewBinding).company.showDropDown();
                    else
                        ((PageUserRegBinding) mViewBinding).company.dismissDropDown();
                }
            });
    }

    @Override
    public void setCaptchaValue(String captcha) {
        // Shows a toast with the trimmed phone number and stores the code. After 100 ms it focuses
        // the code field and starts the countdown.
        hideWaitingDialog();
        showLongToast(String.format("短信验证码已经发送到 %s，请查看短信",
                ((PageUserRegBinding) mViewBinding).userName.getText().toString().trim()));

        captchaValue = captcha;

        ((PageUserRegBinding) mViewBinding).sendCaptcha.setText("60s");
        ((PageUserRegBinding) mViewBinding).captcha.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((PageUserRegBinding) mViewBinding).captcha.requestFocus();
                countdownTask.run();
            }
        }, 100);
    }

    @Override
    public void showSendCaptchaFailed(ErrorInfo error) {
        // Re-enables the send button that sendCaptcha disabled, so the user can try again.
        hideWaitingDialog();
        showLongToast("获取短信验证码失败：\n" + error.formatText());
        ((PageUserRegBinding) mViewBinding).sendCaptcha.setEnabled(true);
    }

    /**
     * 更新注册信息成功，
     * 禁用表单，提交按钮改为完成按钮
     */
    @Override
    public void showCommitSuccess() {
        hideWaitingDialog();
        ((PageUserRegBinding) mViewBinding).doRegister.setVisibility(View.GONE);
        ((PageUserRegBinding) mViewBinding).done.setVisibility(View.VISIBLE);
        // Locks every field and stops the countdown. The left dialog button is given empty text,
        // leaving only the confirm button.
        setFieldsEnabled(false);
        new SimpleDialog(getContext(), false, false)
                .setTitle(getString(R.string.title_user_reg))
                .setContent(getString(R.string.tips_register_success))
                .setButtonLeft("")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        ((PageUserRegBinding) mViewBinding).getPresenter().done();
                    }
                })
                .show();
    }

    /**
     * Toggles all inputs and the submit button. Disabling also cancels the countdown and resets
     * the button label; enabling does not restart the countdown.
     */
    private void setFieldsEnabled(boolean enabled) {
        ((PageUserRegBinding) mViewBinding).userName.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).realName.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).captcha.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).sendCaptcha.setEnabled(enabled);
        if (!enabled) {
            ((PageUserRegBinding) mViewBinding).sendCaptcha.removeCallbacks(countdownTask);
            mCount = 60;
            ((PageUserRegBinding) mViewBinding).sendCaptcha.setText(R.string.refetch_captcha);
        }

        ((PageUserRegBinding) mViewBinding).company.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).nsrsbh.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).yyZzZp.setEnabled(enabled);
        ((PageUserRegBinding) mViewBinding).doRegister.setEnabled(enabled);
    }


    @Override
    public void showCommitFailed(ErrorInfo error) {
        hideWaitingDialog();
        showLongToast("提交注册信息失败：\n" + error.formatText());
    }

    /**
     * Seconds left on the send button; every path that stops the countdown sets it back to 60.
     */
    private int mCount = 60;

    /**
     * Writes the current count, then decrements it. The first run shows "60s" and leaves 59. The
     * run that shows "1s" drops the count to 0, restores the label, re-enables the button and
     * resets the count to 60, so the countdown lasts about 60 seconds.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            ((PageUserRegBinding) mViewBinding).sendCaptcha.setText(String.format("%ds", mCount));
            mCount--;
            if (mCount > 0) {
                ((PageUserRegBinding) mViewBinding).sendCaptcha.postDelayed(countdownTask, 1000);
            }else {
                ((PageUserRegBinding) mViewBinding).sendCaptcha.setText(R.string.refetch_captcha);
                ((PageUserRegBinding) mViewBinding).sendCaptcha.setEnabled(true);
                mCount = 60;
            }
        }
    };

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1004 is handled; any other result code is ignored without a message.
        if (resultCode == 1004)
        {
            // Missing data or a different request code shows a photo-selection error toast.
            if (data != null && requestCode == IMAGE_PICKER) {
                // Only the first item is used, since the picker is limited to one selection.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (!images.isEmpty()) {
                    showLicenseImage(images.get(0).path);
                }
            } else {
                showShortToast("选择照片出错");
            }
        }
    }

    /**
     * 显示营业执照照片
     *
     * @param licenseImg 相册浏览器返回的照片文件路径
     * @see #openImageGrid() 打开相册
     */
    private void showLicenseImage(String licenseImg) {
        // An empty path is ignored, which covers the call posted from bindView when nothing has
        // been picked yet.
        if (TextUtils.isEmpty(licenseImg))
            return;

        MediaType mediaType = getMediaType(licenseImg);

        if (mediaType == null) {
            showShortToast("不支持此图片格式");
            return;
        }

        ImageView imageView = ((PageUserRegBinding) mViewBinding).yyZzZp;

        ImagePicker.getInstance().getImageLoader().displayImage(getActivity(), licenseImg, imageView, imageView.getWidth(), imageView.getHeight());
        // Stored only after the format check passes, so a rejected pick keeps the previous photo
        // and path.
        licensePath = licenseImg;
        ((PageUserRegBinding) mViewBinding).yyZzZpHint.setVisibility(View.GONE);
    }

    /**
     * Uses the text after the last dot, ignoring case. "/sdcard/a.JPG" gives image/jpeg, "a.png"
     * gives image/png, and "a.gif" gives null.
     */
    private MediaType getMediaType(String filePath) {
        String[] parts = filePath.split("\\.");
        String format = parts[parts.length-1]; // suffix
        MediaType mediaType;
        if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format))
            mediaType = MediaType.parse("image/jpeg");
        else if ("png".equalsIgnoreCase(format))
            mediaType = MediaType.parse("image/png");
        else
            mediaType = null;
        return mediaType;
    }

    private void openImageGrid() {
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_PICKER);
    }

    /**
     * 构建注册表单数据
     *
     * @return 注册表单数据对象
     */
    private RegisterInfo buildRegisterInfo() {
        // Text fields are trimmed. The code is the stored value, which validateInputs has already
        // confirmed equals the typed one.
        RegisterInfo info = new RegisterInfo();
        info.userName = ((PageUserRegBinding) mViewBinding).userName.getText().toString().trim();
        info.realName = ((PageUserRegBinding) mViewBinding).realName.getText().toString().trim();
        info.company = ((PageUserRegBinding) mViewBinding).company.getText().toString().trim();
        info.nsrSbh = ((PageUserRegBinding) mViewBinding).nsrsbh.getText().toString().trim();
        info.yyZzPath = licensePath;
        info.captcha = captchaValue;
        return info;
    }

    /**
     * 判断表单是否合法
     */
    private boolean validateInputs() {
        // Checks run in a fixed order: required fields, phone format, code requested, code typed,
        // code matches, photo chosen. The first failure shows its toast and stops.
        if (!checkEmptyFields(checkRules))
            return false;
        if (!CommonUtils.isCellPhoneNumber(((PageUserRegBinding) mViewBinding).userName.getText().toString().trim())) {
            showShortToast("请输入正确的手机号");
            return false;
        }

        if (captchaValue.isEmpty()) {
            showShortToast("请获取短信验证码");
            return false;
        }

        String captcha = ((PageUserRegBinding) mViewBinding).captcha.getText().toString().trim();
        if (captcha.isEmpty()) {
            showShortToast("请输入短信验证码");
            return false;
        }

        // The typed code must exactly equal, case-sensitively, the one the presenter returned.
        if (!captchaValue.equals(captcha)) {
            showShortToast("验证码不正确，请重新输入");
            return false;
        }

        if (licensePath.isEmpty()) {
            showShortToast("请选择营业执照照片");
            return false;
        }

        return true;
    }

    /**
     * 取消异步操作
     *
     * @param action 异步操作ID
     */
    @Override
    protected void cancelAction(int action) {
        // 17 and 18 are the IDs passed to showWaitingDialogWithDelay by sendCaptcha and
        // commitRegistration; both cancel the presenter's last action.
        switch (action) {
            case 17:
            case 18:
                mPresenter.cancelLastAction();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for Next even when the focus does not move, so the IME action is consumed.
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                moveFocusToTaxCode(v);
                handled = true;
        }
        return handled;
    }

    /**
     * 切换焦点到纳税人识别号输入框
     * 只在当前输入框为公司名称，且纳税人识别号为空时执行。
     *
     * @param view 焦点当前输入框
     */
    private void moveFocusToTaxCode(TextView view) {
        // Jumps only from the company field, and only while the tax ID is still empty, so a tax ID
        // filled from a suggestion is not revisited.
        if (view == ((PageUserRegBinding) mViewBinding).company &&
                ((PageUserRegBinding) mViewBinding).nsrsbh.getText().length() == 0)
            ((PageUserRegBinding) mViewBinding).nsrsbh.requestFocus();
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        ((PageUserRegBinding) mViewBinding).userName.getText().clear();
        ((PageUserRegBinding) mViewBinding).realName.getText().clear();
        ((PageUserRegBinding) mViewBinding).captcha.getText().clear();
        ((PageUserRegBinding) mViewBinding).company.getText().clear();
        ((PageUserRegBinding) mViewBinding).nsrsbh.getText().clear();
        ((PageUserRegBinding) mViewBinding).yyZzZp.setImageBitmap(null);
        // Cleared together with the image so validateInputs asks for a new photo.
        licensePath = "";
        ((PageUserRegBinding) mViewBinding).yyZzZpHint.setVisibility(View.VISIBLE);
        // Clearing the code forces a new code request before the next submission.
        captchaValue = "";

        ((PageUserRegBinding) mViewBinding).done.setVisibility(View.GONE);
        ((PageUserRegBinding) mViewBinding).doRegister.setVisibility(View.VISIBLE);
        ((PageUserRegBinding) mViewBinding).doRegister.setEnabled(true);

        ((PageUserRegBinding) mViewBinding).sendCaptcha.removeCallbacks(countdownTask);
        // Stops any running countdown so the next request starts from 60 again.
        mCount = 60;
        ((PageUserRegBinding) mViewBinding).sendCaptcha.setEnabled(true);
        ((PageUserRegBinding) mViewBinding).sendCaptcha.setText(R.string.fetch_captcha);
    }

    /**
     * 提交注册信息，首先显示等待提示
     */
    private void commitRegistration() {
        // Action ID 18 lets cancelAction abort this submission.
        showWaitingDialogWithDelay("正在提交注册信息...", 18);
        mPresenter.commitRegisterInfo(buildRegisterInfo());
    }

    /**
     * Click handlers exposed to the layout through binding.setPresenter in bindView.
     */
    public class PageActions {
        public void selectYyZz() {
            openImageGrid();
        }

        public void showRegisterContract() {
            showPage(UserAgreementPage.class, null, null);
        }

        public void sendCaptcha() {
            String phone_number = ((PageUserRegBinding) mViewBinding).userName.getText().toString().trim();
            // An invalid number shows a toast and moves focus back to the phone field instead of
            // sending a request.
            if (!CommonUtils.isCellPhoneNumber(phone_number)) {
                showShortToast("请输入正确的手机号码");
                ((PageUserRegBinding) mViewBinding).userName.post(new Runnable() {
                    @Override
                    public void run() {
                        ((PageUserRegBinding) mViewBinding).userName.requestFocus();
                    }
                });
                return;
            }

            // Action ID 17 is used by cancelAction. The button stays disabled until
            // showSendCaptchaFailed or the end of the countdown re-enables it.
            showWaitingDialogWithDelay("正在获取验证码...", 17);
            ((PageUserRegBinding) mViewBinding).sendCaptcha.setEnabled(false);
            mPresenter.sendCaptcha(phone_number);
        }

        public void commitRegister() {
            if (!validateInputs())
                return;

            commitRegistration();
        }

        public void done() {
            // Fields are unlocked after the reset because showCommitSuccess disabled them.
            resetForm();
            setFieldsEnabled(true);
            backPage(null, null);
        }
    }
}
