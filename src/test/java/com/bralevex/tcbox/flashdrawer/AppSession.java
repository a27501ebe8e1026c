package com.bralevex.tcbox.flashdrawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.TaxDeviceStandIn;

/** Test helper: runs use cases through the app's hub and waits for the screens' background work. */
public final class AppSession {

    private AppSession() {
    }

    /** Starts the stand-ins, then the app (the manifest's Application, created on first use). */
    public static void startApp() {
        StandIns.start();
        RuntimeEnvironment.getApplication();
    }

    /** Connects the app to the tax device stand-in, then loads its settings as {@link #loadSettings} does. */
    public static void connectTaxDevice() {
        DeviceInfo device = new DeviceInfo("127.0.0.1", "CT2", TaxDeviceStandIn.DEVICE_ID, "CT2", "");
        run(new ConnectDeviceUseCase.ConnectRequest(device, true));
        loadSettings();
    }

    /**
     * The harness, not the app: the device is not registered, so LoadSettingsUseCase stops at its
     * registration stage. This has the app's own loader (TaxDevice.loadSettings, as that use case
     * calls it) load the settings past that stage with a listener of its own, and then takes the
     * roll spec and invoice type as the use case does; the app's gates still refuse.
     */
    public static void loadSettings() {
        BaseAppContext app = BaseAppContext.getInstance();
        ErrorInfo error = app.getTaxHost().loadSettings(TaxDeviceSettings.LoadListener.EMPTY);
        if (error.hasError()) {
            throw new AssertionError(error.code + " " + error.text);
        }
        app.getTaxContext().setJpGgDm(app.getTaxHost().getTaxDeviceInfo().jpggdm);
        app.onFpLxChanged(TaxDeviceSettings.getInstance().getFpLxDm());
    }

    /**
     * The phone's Wi-Fi (Robolectric's shadow): its scan shows these access points and the phone is
     * on the first, with the DHCP gateway at 127.0.0.1; the permissions the manifest declares are
     * granted, as a person accepting the prompt would.
     */
    public static void phoneOnWifi(String... ssids) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            String bssid = String.format("02:00:00:00:00:%02x", results.size() + 1);
            results.add(ShadowScanResult.newInstance(ssid.trim(), bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(results.get(0).SSID);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    }

    /** Runs a use case in this thread and returns its last success value; an error fails the test. */
    @SuppressWarnings("unchecked")
    public static <R> R run(UseCase.RequestValues request) {
        final Object[] result = new Object[1];
        BaseAppContext.getInstance().getUseCaseHub().syncExecute(request, new UseCase.UseCaseCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
            }

            @Override
            public void onError(int code, String text) {
                throw new AssertionError(code + " " + text);
            }
        });
        return (R) result[0];
    }

    /**
     * Starts an activity with its window and options menu in place before it resumes, and before
     * any reply from work it starts on the way (as Android's first-frame barrier holds them).
     */
    public static <A extends Activity> A launch(Class<A> type, Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).create();
        synchronized (Looper.getMainLooper().getQueue()) {
            controller.start().postCreate(null).visible();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.resume().get();
    }

    /** Taps the row that shows this text in the activity's list, once the list shows it. */
    public static void clickRow(final Activity activity, final int listId, final String text) throws Exception {
        waitFor(() -> row(activity, listId, text) != null);
        row(activity, listId, text).performClick();
        waitFor(() -> true);
    }

    public static View row(Activity activity, int listId, String text) {
        return row(activity.findViewById(listId), text);
    }

    /** The row of this list that shows the text, or null. */
    public static View row(View listView, String text) {
        RecyclerView list = (RecyclerView) listView;
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view, or a view inside it, shows exactly that text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20);
    }

    /** Idles the main looper until the condition holds (at most the seconds given). */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
