/*
 * Exercises three use cases without any screen: a forced LAN scan run through the use case hub,
 * the advice list DeviceDiagnoseUseCase builds from check results, and ConnectDeviceUseCase given
 * no device. Each test starts from DeviceApp.start. The diagnosis use case is built directly from
 * the app's hosts and settings rather than taken from the hub.
 */
package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.DiagnoseItem;
import com.bralevex.tcbox.flashdrawer.device.diagnose.flow.DeviceDiagnoseUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.DeviceSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.TaxDeviceStandIn;

/**
 * The rules under the search, the connect and the diagnosis: the forced LAN scan, a connect with
 * no device, the advice for failed checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUseCaseRulesTest {

    @Before
    public void startApp() {
        DeviceApp.start();
    }

    @Test
    public void forcedLanScanRunsAsASearchOfItsOwn() throws Exception {
        final List<Integer> events = new ArrayList<>();
        // execute runs the search in the background, so events arrive later through the main
        // looper and are collected in order.
        BaseAppContext.getInstance().getUseCaseHub().execute(new DeviceSearch.SearchRequest(DeviceSearch.SEARCH_IP_SCAN),
                new UseCase.UseCaseCallback<DeviceSearch.SearchEvent>() {
                    @Override public void onSuccess(DeviceSearch.SearchEvent event) { events.add(event.event); }
                    @Override public void onError(int code, String text) { }
                });
        // The loop runs at most 300 rounds of 100 ms idling plus a 100 ms sleep, and ends early
        // once EV_END has arrived.
        for (int i = 0; i < 300 && !events.contains(DeviceSearch.EV_END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // The scan is a search of its own: its first event is EV_START and its last is EV_END.
        assertEquals(Integer.valueOf(DeviceSearch.EV_START), events.get(0));
        assertEquals(Integer.valueOf(DeviceSearch.EV_END), events.get(events.size() - 1));
    }

    @Test
    public void failedChecksGetTheirAdviceAndPassedOnesNone() {
        BaseAppContext app = BaseAppContext.getInstance();
        DeviceDiagnoseUseCase diagnose = new DeviceDiagnoseUseCase(app.getDeviceHost(), TaxDeviceSettings.getInstance(),
                app.getTaxHost(), app.getYunPiaoService(), app.getAccountHost());
        // A passed check, here item 201, yields no advice at all.
        List<DiagnoseItem> passed = Arrays.asList(new DiagnoseItem(201, "税控盘编号", ErrorInfo.OK, true));
        assertTrue(diagnose.getSolutionList(passed, TaxDeviceStandIn.deviceInfo()).isEmpty());

        // Check 209 failing with a clock mismatch is expected to produce the advice to calibrate
        // the tax disk's or the phone's time.
        List<DiagnoseItem> clock = Arrays.asList(new DiagnoseItem(209, "纳税人识别号", new ErrorInfo(-1, "时钟不一致"), false));
        assertTrue(diagnose.getSolutionList(clock, TaxDeviceStandIn.deviceInfo()).contains("校准税控盘时间或手机时间"));
        // The server's configuration is advised only when the port test cannot connect.
        assertFalse(diagnose.getSolutionList(clock, TaxDeviceStandIn.deviceInfo()).contains("检查设备参数的服务器参数的配置"));
    }

    @Test
    public void aConnectWithoutADeviceIsRefused() {
        final String[] error = new String[1];
        // The cast selects the ConnectRequest constructor that takes a DeviceInfo for the null
        // argument. syncExecute reports the refusal through onError in this thread.
        BaseAppContext.getInstance().getUseCaseHub().syncExecute(new ConnectDeviceUseCase.ConnectRequest((DeviceInfo) null),
                new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
                    @Override public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) { }
                    @Override public void onError(int code, String text) { error[0] = text; }
                });
        // Only the error text is kept and compared; the code passed to onError is ignored.
        assertEquals("错误的设备信息", error[0]);
    }
}
