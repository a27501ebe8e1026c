package com.bralevex.tcbox.flashdrawer.integration;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.flashdrawer.base.AppHunter;
import com.bralevex.tcbox.flashdrawer.integration.model.CommodityResponse;
import com.bralevex.tcbox.flashdrawer.invoice.InvoiceDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

/** Another app binds IntegrationService and asks, over the Binder, for the goods catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class IntegrationServiceTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void boundClientGetsTheCommodityList() throws RemoteException {
        InvoiceDesk.connectApp();
        IBinder binder = Robolectric.setupService(IntegrationService.class).onBind(new Intent("bind"));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.bralevex.tcbox.flashdrawer.integration.IIntegrationService");
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        CommodityResponse response = JSON.parseObject(reply.readString(), CommodityResponse.class);

        assertEquals(response.message, 0, response.code);
        assertEquals(1, response.commodityList.size());
        assertEquals("工作餐", response.commodityList.get(0).name);
        assertEquals(0, new java.math.BigDecimal("0.06").compareTo(response.commodityList.get(0).taxRate));
    }
}
