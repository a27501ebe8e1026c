/*
 * Holds a buyer's details as public string fields for the invoice fill pages. It is built with
 * name, tax code and mobile, and the other fields are filled through setters that return this, so
 * the calls can be chained.
 */
package com.bralevex.tcbox.flashdrawer.invoice.viewmodel;

import java.io.Serializable;

/**
 * The buyer as the fill pages show it.
 */
public class PurchaserModel implements Serializable {
    /**
     * The fields start as "", but the constructor and setters store whatever they are given,
     * including null.
     */
    public String name = "";
    public String taxCode = "";
    public String mobile = "";
    public String address = "";
    public String bankInfo = "";
    public String email = "";

    public PurchaserModel(String name, String taxCode, String mobile) {
        this.name = name;
        this.taxCode = taxCode;
        this.mobile = mobile;
    }

    public PurchaserModel setAddressInfo(String address) {
        this.address = address;
        return this;
    }

    public PurchaserModel setBankInfo(String bankInfo) {
        this.bankInfo = bankInfo;
        return this;
    }

    public PurchaserModel setEmail(String email) {
        this.email = email;
        return this;
    }
}
