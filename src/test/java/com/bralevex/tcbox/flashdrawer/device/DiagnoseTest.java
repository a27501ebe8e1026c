package com.bralevex.tcbox.flashdrawer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.diagnose.ui.DeviceDiagnoseActivity;
import com.bralevex.tcbox.flashdrawer.widget.model.TestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;
import standin.TaxDeviceStandIn;

/** The diagnosis runs its tree of checks against the box and lists each result. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {

    @Before
    public void startApp() {
        DeviceApp.start();
    }

    @Test
    public void withoutDeviceInfoTheInvalidInfoDialogClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDiagnoseActivity.class);
        // With no kDeviceInfo extra, the page opens the invalid-info dialog at once.
        DeviceDiagnoseActivity activity = Robolectric.buildActivity(DeviceDiagnoseActivity.class, intent).setup().get();

        DeviceApp.tapDialogRight();
        // Confirming that dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksOfTheBoxAndItsTaxChannelPass() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDiagnoseActivity.class);
        intent.putExtra("kDeviceInfo", JSON.toJSONString(TaxDeviceStandIn.deviceInfo()));
        DeviceDiagnoseActivity activity = Robolectric.buildActivity(DeviceDiagnoseActivity.class, intent).setup().get();

        activity.findViewById(R.id.doDiagnose).performClick();
        // The button stays disabled while the checks run, and its becoming enabled again marks the
        // end. It is polled up to 600 times, with a 100 ms sleep each round.
        for (int i = 0; i < 600 && !activity.findViewById(R.id.doDiagnose).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The check is repeated after the loop, since the loop also ends when its count runs out.
        assertTrue(activity.findViewById(R.id.doDiagnose).isEnabled());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.itemList);
        Map<String, TestResult> results = new HashMap<>();
        // Only the adapter's TestResult items are kept, keyed by name, so a later item with the
        // same name replaces an earlier one.
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            if (item instanceof TestResult) results.put(((TestResult) item).name, (TestResult) item);
        }
        for (String name : new String[]{"手机网络", "设备网络", "税控盘编号", "查询设备参数", "纳税人识别号", "局端通讯"}) {
            assertTrue(name + " " + results.keySet(), results.containsKey(name));
            assertTrue(name + ": " + results.get(name).message, results.get(name).passed);
        }
        // The disk-number check carries the number in its message, which is trimmed before
        // comparing.
        assertEquals(TaxDeviceStandIn.SKSBBH, results.get("税控盘编号").message.trim());
    }
}
