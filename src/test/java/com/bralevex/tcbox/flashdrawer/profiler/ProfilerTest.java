/*
 * One test sends three kinds of requests with profiling on: a device connect and a login with a
 * wrong password through the use-case hub, and a cloud request on a plain thread. Each reports
 * into the shared done list, and the test settles until three entries arrive. ProfilerActivity is
 * built only after that and read through rows and rowTexts. These lay out each RecyclerView at a
 * fixed size and gather each row's TextViews in view-tree order. Each detail screen is left with
 * onBackPressed before the next statistics row is tapped.
 */
package com.bralevex.tcbox.flashdrawer.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.client.service.ReportAddressRequest;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.profiler.ui.ProfilerActivity;
import com.bralevex.tcbox.flashdrawer.staff.usecase.LoginUseCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.TaxDeviceStandIn;

/**
 * With the profiling switch on, the app's tax-device, cloud and account requests are recorded;
 * the profiler lists the devices, a device's records and error statistics, and clears them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfilerTest {

    @Test
    public void requestsAreRecordedListedAndCleared() throws Exception {
        // The switch is set before StandIns.start and before the Application exists, so profiling
        // is already on when the app builds its services.
        AppConfig.ENABLED_TAX_DEVICE_PROFILE = true;
        StandIns.start();
        // With lazy loading this call creates the Application, which BaseAppContext.getInstance
        // then returns.
        RuntimeEnvironment.getApplication();
        final BaseAppContext app = BaseAppContext.getInstance();
        // Filled from the callbacks and the cloud thread; the test reads only its size until all
        // three have reported.
        final List<String> done = new ArrayList<>();
        app.getUseCaseHub().execute(new ConnectDeviceUseCase.ConnectRequest(TaxDeviceStandIn.deviceInfo(), true),
                new Callback<ConnectDeviceUseCase.ConnectResponse>(done));
        final int[] refused = {0};
        final String[] refusal = {null};
        app.getUseCaseHub().execute(new LoginUseCase.LoginParams("13800000000", "wrong-password"),
                new Callback<LoginUseCase.LoginResult>(done) {
                    @Override public void onError(int code, String text) {
                        // The refusal's code and text are kept so the profiler's error screens can
                        // be checked against them.
                        refused[0] = code;
                        refusal[0] = text;
                        super.onError(code, text);
                    }
                });
        new Thread(new Runnable() {
            @Override public void run() {
                app.getYunPiaoService().request(new ReportAddressRequest.EmptyArgs());
                done.add("cloud");
            }
        }).start();
        // At most 300 settles, each five rounds of 100 ms looper time and 50 ms of sleep.
        for (int i = 0; i < 300 && done.size() < 3; i++) settle();
        assertEquals(3, done.size());

        ProfilerActivity activity = Robolectric.buildActivity(ProfilerActivity.class).setup().get();
        settle();
        List<String> devices = rowTexts(activity, R.id.deviceList, 0);
        // Compared as sets, since the test does not fix the list's order: the device id, the cloud
        // web host and the account host.
        assertEquals(new HashSet<>(Arrays.asList(TaxDeviceStandIn.deviceInfo().id, AppConfig.YUNPIAO_WEB_HOST,
                AppConfig.ACCOUNT_HOST)), new HashSet<>(devices));

        // The account's records: the refused login is listed, and the error statistics count it.
        rows(activity, R.id.deviceList).get(devices.indexOf(AppConfig.ACCOUNT_HOST)).performClick();
        settle();
        assertEquals(AppConfig.ACCOUNT_HOST, ((TextView) activity.findViewById(R.id.deviceId)).getText().toString());
        rows(activity, R.id.statItemList).get(0).performClick();   // 请求时间记录
        settle();
        // The request-time records must include the LOGIN request.
        assertTrue(rowTexts(activity, R.id.recordList, 0).contains("LOGIN"));
        activity.onBackPressed();
        settle();
        // A tapped error shows what the code means, in its record and in its statistics.
        rows(activity, R.id.statItemList).get(2).performClick();   // 错误代码记录
        settle();
        rows(activity, R.id.recordList).get(0).performClick();
        // Tapping the error record toasts the text the login failed with.
        assertEquals(refusal[0], ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        settle();
        rows(activity, R.id.statItemList).get(3).performClick();   // 错误代码统计
        settle();
        List<String> errors = rowTexts(activity, R.id.recordList, 0);
        assertEquals(1, errors.size());
        // The statistics hold one error, shown as its nonzero code, a newline, then more text.
        assertTrue(errors.get(0), refused[0] != 0 && errors.get(0).startsWith(refused[0] + "\n"));
        // Clears the earlier toast, so the next assertion can only pass on a toast from this tap.
        ShadowToast.reset();
        rows(activity, R.id.recordList).get(0).performClick();
        assertEquals(refusal[0], ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        settle();

        // Clearing, once confirmed, leaves the other devices' records.
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(0).performClick();
        settle();
        // Confirming the dialog clears the account host's records.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // Twenty settles give the clearing time to finish and the list time to reload.
        for (int i = 0; i < 20; i++) settle();
        assertEquals(new HashSet<>(Arrays.asList(TaxDeviceStandIn.deviceInfo().id, AppConfig.YUNPIAO_WEB_HOST)),
                new HashSet<>(rowTexts(activity, R.id.deviceList, 0)));
    }

    /**
     * Records each outcome in done, "ok" for success or the code and text for an error.
     */
    private static class Callback<R> implements UseCase.UseCaseCallback<R> {
        private final List<String> done;

        Callback(List<String> done) {
            this.done = done;
        }

        @Override public void onSuccess(R response) { done.add("ok"); }

        @Override public void onError(int code, String text) { done.add(code + " " + text); }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // Five rounds of main-looper time interleaved with short sleeps let background work
            // post its results and the looper run them.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static List<View> rows(ProfilerActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // An exact 720 by 4000 px layout makes the list create views for the rows that fit; any
        // row beyond 4000 px would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of each row's TextView at the given index (in view-tree order). */
    private static List<String> rowTexts(ProfilerActivity activity, int listId, int index) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            List<TextView> views = new ArrayList<>();
            collect(row, views);
            // Index 0 is the first TextView found depth-first. A row with fewer TextViews than the
            // index needs throws.
            texts.add(views.get(index).getText().toString());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> out) {
        // Pre-order: a TextView is added before anything inside it, and children are visited in
        // child order.
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
