package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.device.QueryInvoiceList;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Making a roll-paper invoice on FillOutActivity: buyer, a goods line picked from the list, preview, issue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class FillOutTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void makesARollPaperInvoice() {
        InvoiceDesk.connectApp();
        final FillOutActivity activity = Robolectric.buildActivity(FillOutActivity.class).setup().get();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) activity.findViewById(R.id.invoiceNumber)).length() > 0;
            }
        });
        ((TextView) activity.findViewById(R.id.purchaserName)).setText("上海示例餐饮有限公司");
        ((TextView) activity.findViewById(R.id.invoice_get_name)).setText("李四");

        RecyclerView goods = (RecyclerView) activity.findViewById(R.id.spbmData);
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 800);
        goods.getChildAt(goods.getChildCount() - 1).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && ((ListView) d.findViewById(R.id.id_good_list)).getAdapter().getCount() > 1;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_good_list);
        list.performItemClick(null, 0, 0);

        activity.findViewById(R.id.next).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.make) != null;
            }
        });
        activity.findViewById(R.id.make).performClick();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.make).getVisibility() == android.view.View.INVISIBLE;
            }
        });
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        String code = ((TextView) activity.findViewById(R.id.invoiceCode)).getText().toString();
        String number = ((TextView) activity.findViewById(R.id.invoiceNumber)).getText().toString();
        activity.findViewById(R.id.makeDone).performClick();
        assertTrue(activity.isFinishing());

        final Object[] found = new Object[1];
        BaseAppContext.getInstance().getUseCaseHub().execute(new QueryInvoiceList.Request("025", code, number, number),
                new UseCase.UseCaseCallback<QueryInvoiceList.Response>() {
                    @Override
                    public void onSuccess(QueryInvoiceList.Response response) {
                        found[0] = response.invoiceList.get(0);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        found[0] = msg;
                    }
                });
        InvoiceDesk.awaitOn(found);
        TaxInvoice invoice = (TaxInvoice) found[0];
        assertEquals("上海示例餐饮有限公司", invoice.gfNsrMc);
        assertEquals("*餐饮服务*工作餐", invoice.goodsList.get(0).name);
        assertEquals(0, new BigDecimal("100").compareTo(invoice.totalAmount));
    }
}
