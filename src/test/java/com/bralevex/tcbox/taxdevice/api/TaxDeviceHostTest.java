/*
 * Drives TaxDeviceHost directly, outside any screen. setUp points the app environment and
 * SettingsStore at Robolectric's application and its settings database, and connected() opens a
 * host on TaxDeviceStandIn's device with the saved parameters. Tests then call loadSettings and
 * read the results back from the shared TaxDeviceSettings, refresh single invoice types directly
 * or through a UseCaseRegistry, read a device number through the remote relay, and check that
 * device error codes reach the Response. The refresh tests call loadSettings first and build on
 * what it loaded.
 */
package com.bralevex.tcbox.taxdevice.api;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.AppExecutors;
import com.bralevex.tcbox.flashdrawer.base.ThreadDispatcher;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.data.settings.SettingsStore;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.data.settings.db.AppSettingDatabase;
import com.bralevex.tcbox.flashdrawer.invoice.device.UpdateInvoiceType;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.request.impl.KlbgRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.TaxDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Connects to the tax device stand-in through the app's TaxDeviceHost (signed requests, the
 * native HMAC, the socket port) and loads its settings into the app's settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxDeviceHostTest {

    /**
     * The app's settings object: loadSettings fills it, the assertions read it back, and
     * connected() takes its saved parameters from it.
     */
    private TaxDeviceSettings settings;

    @Before
    public void setUp() {
        StandIns.start();
        AppEnvironment.setApplicationContext(RuntimeEnvironment.getApplication());
        // Set before TaxDeviceSettings is fetched below, so settings go through this database.
        SettingsStore.getInstance().setSettingDao(AppSettingDatabase.getInstance(RuntimeEnvironment.getApplication(), new AppExecutors()).getSettings());
        settings = TaxDeviceSettings.getInstance();
        settings.setUserId("taxdevice-test");
    }

    /** As ConnectDeviceUseCase joins them: the device's address, the saved parameters, connect. */
    private TaxDeviceHost connected() {
        TaxDeviceHost host = new TaxDeviceHost(settings);
        // Address first, then saved parameters, then connect; the returned device number is
        // checked against SKSBBH, so a wrong device fails here rather than later.
        host.setDeviceHost(TaxDeviceStandIn.deviceInfo());
        host.setTaxDiskParams(settings.getTaxDeviceParams());
        Response<TaxDeviceIds> ids = host.connect();
        // formatText() is the assertion message, so a failed connect reports the device's reason.
        assertTrue(ids.error.formatText(), ids.error.isOK());
        assertEquals(TaxDeviceStandIn.SKSBBH, ids.value.sksbbh);
        return host;
    }

    @Test
    public void connectsAndLoadsSettings() {
        TaxDeviceHost host = connected();

        ErrorInfo error = host.loadSettings(TaxDeviceSettings.LoadListener.EMPTY);
        assertTrue(error.formatText(), error.isOK());
        TaxDiskInfo disk = settings.getTaxDiskInfo();
        assertEquals(TaxDeviceStandIn.NSRSBH, disk.nsrSbh);
        // The invoice type list must hold one entry for each entry in TaxDeviceStandIn.TYPES.
        assertEquals(TaxDeviceStandIn.TYPES.length, disk.getFpLxDmList().size());
        // After loading, the chosen type must be valid and carry a non-empty rate list.
        String type = settings.getFpLxDm();
        assertTrue(disk.isValidFpLxInfo(type));
        assertFalse(disk.getFpLxInfo(type).taxRates.isEmpty());
        assertEquals(TaxDeviceStandIn.NSRMC, settings.getEnterpriseInfo().nsrmc);
        assertTrue(settings.getEnterpriseInfo().isValid());
        assertEquals(TaxDeviceStandIn.SKSBBH, settings.getTaxDeviceParams().sksbbh);
    }

    @Test
    public void aTypeWithoutInvoicesKeepsItsQueriedRates() {
        TaxDeviceHost host = connected();
        assertTrue(host.loadSettings(TaxDeviceSettings.LoadListener.EMPTY).isOK());
        // Refreshing 005, a type with no invoices, fails with ERR_NO_INVOICE, yet the rates loaded
        // earlier for it must stay.
        assertEquals(TaxDeviceSettings.ERR_NO_INVOICE, host.updateFpLxInfo("005", TaxDeviceSettings.LoadListener.EMPTY).code);
        assertFalse(settings.getTaxDiskInfo().getFpLxInfo("005").taxRates.isEmpty());
    }

    @Test
    public void refreshesOneInvoiceType() {
        TaxDeviceHost host = connected();
        assertTrue(host.loadSettings(TaxDeviceSettings.LoadListener.EMPTY).isOK());
        // After a full load 026 is not yet valid, so the refresh below is what has to make it
        // valid.
        assertFalse(settings.getTaxDiskInfo().isValidFpLxInfo("026"));
        // As UseCaseHubFactory registers it.
        UseCaseRegistry hub = new UseCaseRegistry(new UseCaseHandler(new ThreadDispatcher()));
        hub.registerUseCase(new UpdateInvoiceType(host));
        // Slot 0 takes a success response and slot 1 an error code; the array lets the anonymous
        // callback write them.
        final Object[] result = new Object[2];
        UseCase.UseCaseCallback<UpdateInvoiceType.Response> callback = new UseCase.UseCaseCallback<UpdateInvoiceType.Response>() {
            @Override
            public void onSuccess(UpdateInvoiceType.Response response) {
                result[0] = response;
            }

            @Override
            public void onError(int error, String msg) {
                result[1] = error;
            }
        };

        // The result is read right after syncExecute returns, so the test depends on the callback
        // having run by then.
        hub.syncExecute(new UpdateInvoiceType.Request("026"), callback);
        assertTrue(((UpdateInvoiceType.Response) result[0]).taxDiskInfo.isValidFpLxInfo("026"));
        // A type the device holds no invoices of: its error becomes "no invoice".
        hub.syncExecute(new UpdateInvoiceType.Request("005"), callback);
        // result[0] still holds the 026 response; only result[1] is checked for this call.
        assertEquals(TaxDeviceSettings.ERR_NO_INVOICE, result[1]);
    }

    @Test
    public void readsTheNumberOfARemoteDeviceThroughTheRelay() {
        DeviceInfo remote = TaxDeviceStandIn.deviceInfo();
        // A REMOTE connect type with the app's relay host and path, so the number is read through
        // the relay rather than the local address.
        remote.connectType = DeviceInfo.REMOTE;
        remote.host = AppConfig.DEVICE_REMOTE_HOST;
        remote.path = AppConfig.DEVICE_REMOTE_PATH;

        // A fresh host with no connect() call; querySkSbBh takes the device info as its argument.
        Response<TaxDeviceIds> ids = new TaxDeviceHost(settings).querySkSbBh(remote);
        assertTrue(ids.error.formatText(), ids.error.isOK());
        assertEquals(TaxDeviceStandIn.SKSBBH, ids.value.sksbbh);
    }

    @Test
    public void refusedChecksumAndDeviceErrorReachTheCaller() {
        TaxDeviceHost host = connected();
        // Signed under another device id: the device refuses the checksum.
        DeviceInfo other = TaxDeviceStandIn.deviceInfo();
        // Only the id differs from the connected device, and the checksum is rejected with 0xF0A1.
        other.id = "A20099999999999";
        assertEquals(0xF0A1, host.querySkSbBh(other).error.code);

        // 00000000 and 11111111 do not match the device's passwords, and its 0xF0A2 error comes
        // through in the Response.
        Response wrongPassword = host.request(new KlbgRequest.KlbgParams("00000000", "11111111", TaxDeviceStandIn.SKSBBH));
        assertEquals(0xF0A2, wrongPassword.error.code);
    }
}
