/*
 * Serializable holder for an invoice title; every field starts as an empty string, and each parser
 * fills only the fields its format carries.
 */
package com.bralevex.tcbox.invoice.model.title;

import java.io.Serializable;

public class InvoiceTitle implements Serializable {
    public String name = "";
    public String contact = "";
    public String mobile = "";
    public String email = "";
    public String taxCode = "";
    public String address = "";
    public String bankInfo = "";
    public String extraData = "";

    public String phone = "";
    public String bankType = "";
    public String bankNo = "";

    public InvoiceTitle() {
    }

    /**
     * Delegates to Object.equals, so two titles are equal only when they are the same instance.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Lists the fields from name to extraData; phone, bankType and bankNo are not part of the
     * text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InvoiceTitle{");
        sb.append("name='").append(name).append('\'');
        sb.append(", contact='").append(contact).append('\'');
        sb.append(", mobile='").append(mobile).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", taxCode='").append(taxCode).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", bankInfo='").append(bankInfo).append('\'');
        sb.append(", extraData='").append(extraData).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
