package com.bralevex.tcbox.flashdrawer.integration.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.integration.model.InvoiceResponse;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;
import com.bralevex.tcbox.goods.service.CachingGoodsService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Another app asks ProxyFillOutActivity, by intent, for an invoice and gets the issued one back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class ProxyFillOutTest {
    private static final String CALLER = "com.lakala.cloudpos.invoicemanager";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void requestedInvoiceIsIssuedAndReturned() {
        InvoiceDesk.connectApp();
        String code = CachingGoodsService.getInstance(null).getGoodList(0, 10).valueList.get(0).taxSku;
        String json = "{\"userInfo\":{\"channel\":\"LAKALA\",\"machineId\":\"m1\",\"userId\":\"u1\"},"
                + "\"invoice\":{\"typeCode\":\"025\",\"purchaser\":{\"name\":\"上海示例餐饮有限公司\"},"
                + "\"commodityList\":[{\"code\":\"" + code + "\",\"name\":\"工作餐\",\"price\":\"50\","
                + "\"quantity\":\"2\",\"taxRate\":\"0.06\",\"amount\":\"100\",\"discount\":\"0\"}]}}";
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bwyp://invoice.vendor.example/invoice/fill?" + Uri.encode(json)));
        ActivityController<ProxyFillOutActivity> controller = Robolectric.buildActivity(ProxyFillOutActivity.class, intent);
        final ProxyFillOutActivity activity = controller.get();
        shadowOf(activity).setCallingPackage(CALLER);
        controller.setup();
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                TextView number = (TextView) activity.findViewById(R.id.invoiceNumber);
                return activity.isFinishing() || (number != null && number.length() > 0);
            }
        });
        assertFalse(String.valueOf(shadowOf(activity).getResultIntent()), activity.isFinishing());

        ((TextView) activity.findViewById(R.id.invoice_get_name)).setText("李四");
        InvoiceDesk.makeInvoice(activity);
        String number = ((TextView) activity.findViewById(R.id.invoiceNumber)).getText().toString();
        activity.findViewById(R.id.makeDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InvoiceResponse result = JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("result"),
                InvoiceResponse.class);
        assertEquals(result.message, 0, result.code);
        assertEquals(number, result.invoice.number);
        assertEquals(100.0, result.invoice.totalAmount, 0.001);
    }
}
