/*
 * Mutable company record whose string fields start as empty strings; replace overwrites all six
 * fields from another instance, and copy uses it to fill a new object.
 */
package com.bralevex.tcbox.model.company;

/**
 * 公司基本信息
 *
 */
public class CompanyInfo {
    public int cid;         // 公司ID
    public String name = "";    // 公司名称
    public String taxCode = "";  // 社会统一信用代码
    public String email = "";    // 电子邮箱
    public String phone = "";    // 联系电话
    public String contacter = "";  // 联系人

    public CompanyInfo() {
    }

    /**
     * cid stays 0, and email, phone and contacter stay empty.
     */
    public CompanyInfo(String name, String taxCode) {
        this.taxCode = taxCode;
        this.name = name;
    }

    public CompanyInfo(String name, String taxCode, String contacter, String email, String phone) {
        this.taxCode = taxCode;
        this.name = name;
        this.contacter = contacter;
        this.email = email;
        this.phone = phone;
    }

    /**
     * 从另一个相同类型对象覆盖成员变量
     *
     * @param src 源对象
     */
    public void replace(CompanyInfo src) {
        // Copies cid as well, so the target takes on the source's ID; src is dereferenced and must
        // not be null.
        this.cid = src.cid;
        this.name = src.name;
        this.taxCode = src.taxCode;
        this.email = src.email;
        this.phone = src.phone;
        this.contacter = src.contacter;
    }

    public CompanyInfo copy() {
        CompanyInfo info = new CompanyInfo();
        info.replace(this);
        return info;
    }
}
