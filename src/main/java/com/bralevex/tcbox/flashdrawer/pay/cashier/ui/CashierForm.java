/*
 * Mutable state shared by ScanPayActivity and CashierPresenter: the invoice being built and the
 * default goods item.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.invoice.model.InvoiceView;

public final class CashierForm {

    public InvoiceView invoiceForm = new InvoiceForm();

    public TaxGoodsModel defaultGoods;

}
