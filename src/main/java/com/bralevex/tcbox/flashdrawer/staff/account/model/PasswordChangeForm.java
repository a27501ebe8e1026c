/*
 * Plain data holder for a password change or recovery: phone, new password, SMS captcha and
 * taxpayer id. All fields are public and start as empty strings. The Commit and Reset password
 * requests copy these fields into their own parameters, and the password page builds and fills
 * this form.
 */
package com.bralevex.tcbox.flashdrawer.staff.account.model;

/**
 * 修改密码表单.
 */
public class PasswordChangeForm {
    /** 手机号 */
    public String cellPhone = "";
    /** 密码 */
    public String password = "";
    /** 验证码 */
    public String captcha = "";
    /** 纳税人识别号 */
    public String nsrsbh = "";

    /**
     * Every field keeps its empty-string initializer.
     */
    public PasswordChangeForm() {
    }

    /**
     * nsrsbh keeps its empty default. Any argument passed as null is stored as null.
     */
    public PasswordChangeForm(String cellPhone, String password, String captcha) {
        this.cellPhone = cellPhone;
        this.password = password;
        this.captcha = captcha;
    }

    public PasswordChangeForm(String cellPhone, String password, String captcha, String nsrsbh) {
        this.cellPhone = cellPhone;
        this.password = password;
        this.captcha = captcha;
        this.nsrsbh = nsrsbh;
    }
}
