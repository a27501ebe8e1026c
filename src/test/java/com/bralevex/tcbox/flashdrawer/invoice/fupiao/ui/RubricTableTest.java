/*
 * Submits a red-letter application through the hub of a fresh InvoiceDesk, then lists tables
 * through RubricInvoicePresenter bound to a recording view from InvoiceDesk.Shown. The submit
 * callback writes into a one-slot array that awaitOn waits on, and page.await returns the
 * arguments of showRubricInfo. The last listed table must be the one submitted, refer to the
 * original's number, and carry one of two status codes.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase.SubmitRubricApplication;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Red-letter tables of the special VAT invoice: an application is submitted and then listed as approved. */
@RunWith(RobolectricTestRunner.class)
public class RubricTableTest {

    @Test
    public void submittedApplicationIsListedApproved() {
        InvoiceDesk desk = new InvoiceDesk();
        TaxInvoice original = new TaxInvoice();
        original.code = "1100194130";
        original.number = "00012345";
        original.gfNsrMc = "上海示例餐饮有限公司";
        original.gfNsrSbh = "91310000MA1FL0002Y";
        // Goods lines come from a type 004 form at 113.00.
        original.goodsList.addAll(desk.form("004", "咨询费", "113.00").getTaxGoods());
        // updateAmount is called after the goods are added, so the original's totals reflect them.
        original.updateAmount();

        final Object[] submitted = new Object[1];
        // The request carries the type, two zero values, today's date, a reason, a phone number
        // and the original.
        desk.hub.execute(new SubmitRubricApplication.SubmitRubricApplicationRequest("004", 0, 0, new Date(),
                "开票有误", "13800000000", original),
                new UseCase.UseCaseCallback<SubmitRubricApplication.SubmitRubricApplicationResponse>() {
                    @Override
                    public void onSuccess(SubmitRubricApplication.SubmitRubricApplicationResponse response) {
                        submitted[0] = response.messageApplyForResponse;
                    }

                    @Override
                    public void onError(int code, String message) {
                        submitted[0] = message;
                    }
                });
        InvoiceDesk.awaitOn(submitted);
        // On error the slot holds the message string, so this cast would throw ClassCastException.
        RedInvoiceInfo table = (RedInvoiceInfo) submitted[0];

        InvoiceDesk.Shown page = new InvoiceDesk.Shown();
        new RubricInvoicePresenter(desk.hub, InvoiceDesk.Shown.view(InvoiceContract.View2.class, page))
                .queryRubricInfo(new Date(), new Date());
        List<RedInvoiceInfo> tables = (List<RedInvoiceInfo>) page.await("showRubricInfo")[0];
        // The newest table is taken as the last one in the list.
        RedInvoiceInfo listed = tables.get(tables.size() - 1);
        assertEquals(table.xxbbh, listed.xxbbh);
        // Either status code is accepted.
        assertTrue(listed.xxbztdm.equals("TZD0000") || listed.xxbztdm.equals("TZD1000"));
        assertEquals("00012345", listed.yfphm);
    }
}
