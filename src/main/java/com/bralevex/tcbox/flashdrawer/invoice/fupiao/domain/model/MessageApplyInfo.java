/*
 * Serializable holder that pairs an integer apply type with a TaxInvoice, which is created with
 * the object so it is not null to begin with.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.model;

import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.io.Serializable;

public class MessageApplyInfo implements Serializable {

    public int applyType;
    public TaxInvoice mShareInvoice = new TaxInvoice();

}
