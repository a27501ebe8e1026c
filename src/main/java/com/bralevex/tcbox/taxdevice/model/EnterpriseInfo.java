/*
 * Describes an enterprise: tax number, name, address, phone, bank details, mobile number and a
 * drawer. copy builds an empty instance and fills it through replace, and equals and hashCode
 * cover the same eight fields, so two copies compare equal.
 */
package com.bralevex.tcbox.taxdevice.model;

import android.text.TextUtils;

import com.bralevex.tcbox.invoice.model.InvoiceDrawer;

/**
 * 企业信息
 */

public final class EnterpriseInfo {
    public String nsrsbh = "";
    public String nsrmc = "";
    public String address = "";
    public String telNumber = "";
    public String bankName = "";
    public String bankAccount = "";

    public String mobilePhone = "";

    /**
     * 开票人
     */
    public InvoiceDrawer drawer = new InvoiceDrawer();


    public EnterpriseInfo() {
    }

    public EnterpriseInfo copy() {
        // For example, changing the copy's drawer afterwards leaves this object's drawer
        // untouched, because replace copies the drawer.
        return new EnterpriseInfo().replace(this);
    }

    public EnterpriseInfo replace(EnterpriseInfo info) {
        nsrsbh = info.nsrsbh;
        nsrmc = info.nsrmc;

        // Copied rather than shared, since the drawer is the only mutable field; the strings can
        // be shared.
        drawer = info.drawer.copy();

        address = info.address;
        telNumber = info.telNumber;
        bankName = info.bankName;
        bankAccount = info.bankAccount;
        mobilePhone = info.mobilePhone;

        return this;
    }

    public boolean isValid() {
        // Uses TextUtils.isEmpty, so null or empty tax number, name or address all fail; phone and
        // bank fields are not required.
        return !TextUtils.isEmpty(nsrsbh) && !TextUtils.isEmpty(nsrmc) && !TextUtils.isEmpty(address);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EnterpriseInfo)) return false;

        EnterpriseInfo that = (EnterpriseInfo) o;

        if (!nsrsbh.equals(that.nsrsbh)) return false;
        if (!nsrmc.equals(that.nsrmc)) return false;
        if (!drawer.equals(that.drawer)) return false;
        if (!address.equals(that.address)) return false;
        if (!telNumber.equals(that.telNumber)) return false;
        if (!bankName.equals(that.bankName)) return false;
        if (!bankAccount.equals(that.bankAccount)) return false;
        return mobilePhone.equals(that.mobilePhone);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so objects that compare equal always hash alike.
        int result = nsrsbh.hashCode();
        result = 31 * result + nsrmc.hashCode();
        result = 31 * result + drawer.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + telNumber.hashCode();
        result = 31 * result + bankName.hashCode();
        result = 31 * result + bankAccount.hashCode();
        result = 31 * result + mobilePhone.hashCode();
        return result;
    }

    @Override
    public String toString() {

        // The telephone value is printed under the label gfDzDh.
        return "EnterpriseInfo{" +
                "nsrsbh='" + nsrsbh + '\'' +
                ", nsrmc='" + nsrmc + '\'' +
                ", drawer='" + drawer + '\'' +
                ", address='" + address + '\'' +
                ", gfDzDh='" + telNumber + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                '}';
    }
}
