/*
 * Starts ProxyFillOutActivity the way another app would. It sends a VIEW intent whose URI query is
 * a URL-encoded JSON request for one invoice with one commodity line, from a calling package that
 * is installed in the package manager. After setup the test waits for the activity to finish, then
 * reads the "result" extra of its result intent as an InvoiceResponse.
 */
package com.bralevex.tcbox.flashdrawer.integration.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app asks ProxyFillOutActivity, by intent, for an invoice: the screen loads the device's
 * settings itself, and the device is not registered, so the caller gets that error back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class ProxyFillOutTest {
    /**
     * The package the activity sees as its caller. It is also installed below, so the package
     * manager knows it.
     */
    private static final String CALLER = "com.lakala.cloudpos.invoicemanager";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void callerIsToldTheDeviceIsNotRegistered() {
        InvoiceDesk.connectApp();
        // The taxSku of the first listed goods item, so the commodity line carries a code taken
        // from the app's own catalogue.
        String code = CachingGoodsService.getInstance(null).getGoodList(0, 10).valueList.get(0).taxSku;
        String json = "{\"userInfo\":{\"channel\":\"LAKALA\",\"machineId\":\"m1\",\"userId\":\"u1\"},"
                + "\"invoice\":{\"typeCode\":\"025\",\"purchaser\":{\"name\":\"上海示例餐饮有限公司\"},"
                + "\"commodityList\":[{\"code\":\"" + code + "\",\"name\":\"工作餐\",\"price\":\"50\","
                + "\"quantity\":\"2\",\"taxRate\":\"0.06\",\"amount\":\"100\",\"discount\":\"0\"}]}}";
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);

        // Uri.encode percent-encodes the whole JSON, braces and quotes included, so it survives
        // intact as the query.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bwyp://invoice.vendor.example/invoice/fill?" + Uri.encode(json)));
        // The activity is built but not yet created, so the calling package can be set before
        // onCreate runs.
        ActivityController<ProxyFillOutActivity> controller = Robolectric.buildActivity(ProxyFillOutActivity.class, intent);
        final ProxyFillOutActivity activity = controller.get();
        shadowOf(activity).setCallingPackage(CALLER);
        controller.setup();
        // Waits up to 20 s through InvoiceDesk.until.
        InvoiceDesk.until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        });

        // The result is RESULT_OK even on an error; the error travels as the code and message in
        // the JSON.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InvoiceResponse result = JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("result"),
                InvoiceResponse.class);
        assertEquals(1003, result.code);
        assertEquals("加载设备数据失败：设备未注册", result.message);
    }
}
