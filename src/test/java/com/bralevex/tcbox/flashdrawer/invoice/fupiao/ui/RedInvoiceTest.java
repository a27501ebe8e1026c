package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.QueryOriginalInvoice;
import com.bralevex.tcbox.invoice.model.InvoiceForm;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceSummaryRecord;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Reddening an ordinary invoice: the original is found by code and number, its amount (before tax) still to
 * redden is read, the negative invoice is issued, and nothing is left to redden.
 */
@RunWith(RobolectricTestRunner.class)
public class RedInvoiceTest {

    @Test
    public void originalIsFoundAndReddenedInFull() {
        InvoiceDesk desk = new InvoiceDesk();
        TaxInvoice issued = desk.issue(desk.form("007", "咨询费", "226.00"));

        InvoiceTaxSettings taxSettings = new InvoiceTaxSettings();
        taxSettings.setFpLxDm("007");
        InvoiceDesk.Shown find = new InvoiceDesk.Shown();
        new InvoiceQueryPresenter(desk.hub, taxSettings, InvoiceDesk.Shown.view(InvoiceQueryContract.View2.class, find))
                .queryInvoice(issued.code, issued.number);
        TaxInvoice original = (TaxInvoice) find.await("showInvoice")[0];
        assertEquals(original.amount.toPlainString(), leftToRedden(desk, original));

        TaxInvoice negative = original.negate();
        InvoiceForm form = desk.form("007", "咨询费", "226.00");
        form.setKpLx(negative.kpLx);
        form.setYfpDm(negative.yfpDm);
        form.setYfpHm(negative.yfpHm);
        form.getTaxGoods().clear();
        form.getTaxGoods().addAll(negative.goodsList);
        form.updateAmount();
        TaxInvoice red = desk.issue(form);

        assertNotEquals(issued.number, red.number);
        assertEquals("0.00", leftToRedden(desk, original));
    }

    private static String leftToRedden(InvoiceDesk desk, TaxInvoice original) {
        final Object[] slot = new Object[1];
        desk.hub.execute(new QueryOriginalInvoice.QueryOriginalInvoiceRequest("007", original.code, original.number),
                new UseCase.UseCaseCallback<QueryOriginalInvoice.QueryOriginalInvoiceResponse>() {
                    @Override
                    public void onSuccess(QueryOriginalInvoice.QueryOriginalInvoiceResponse response) {
                        slot[0] = response.hzJeInfo;
                    }

                    @Override
                    public void onError(int code, String message) {
                        slot[0] = message;
                    }
                });
        InvoiceDesk.awaitOn(slot);
        return ((InvoiceSummaryRecord) slot[0]).hzJe.toPlainString();
    }
}
