/*
 * Binds IntegrationService in Robolectric and makes the first Binder call by hand. The request
 * parcel carries only the interface token. The reply is checked for a remote exception and then
 * read as a JSON string parsed into CommodityResponse. StandIns start once for the class, and
 * InvoiceDesk.connectApp sets up the app before the bind.
 */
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

/**
 * Another app binds IntegrationService and asks, over the Binder, for the goods catalogue: the
 * service loads the device's settings itself, and the device is not registered, so it answers
 * with that error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHunter.class)
public class IntegrationServiceTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void boundClientIsToldTheDeviceIsNotRegistered() throws RemoteException {
        InvoiceDesk.connectApp();
        IBinder binder = Robolectric.setupService(IntegrationService.class).onBind(new Intent("bind"));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the descriptor the service's stub checks, or the call is refused
        // before it reaches the service.
        data.writeInterfaceToken("com.bralevex.tcbox.flashdrawer.integration.IIntegrationService");
        // FIRST_CALL_TRANSACTION is the code of the interface's first method, and flag 0 makes the
        // call two-way, with a reply.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // Throws here if the service answered with an exception, so the string below is read only
        // from a normal reply.
        reply.readException();
        CommodityResponse response = JSON.parseObject(reply.readString(), CommodityResponse.class);

        // Code 1003 with the nested loading message shows that the registration error was passed
        // through to the client.
        assertEquals(1003, response.code);
        assertEquals("加载设备数据出错: 加载数据出错: 设备未注册", response.message);
    }
}
