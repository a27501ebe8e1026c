package com.bralevex.tcbox.flashdrawer.staff.account.model;

/**
 * 用户注册信息.
 */
public class RegisterInfo {
    /** 注册用户名 */
    public String userName = "";
    /** 真实姓名 */
    public String realName = "";
    /** 密码 */
    public String password = "";
    /** 公司名称 */
    public String company = "";
    /** 纳税人识别号 */
    public String nsrSbh = "";
    /** 联系人 */
    public String contactName = "";
    /** 联系人电话 */
    public String contactPhone = "";
    /** 营业执照地址 */
    public String yyZzPath = "";
    /** 短信验证码 */
    public String captcha = "";
}
