package com.bralevex.tcbox.flashdrawer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.device.printer.connect.ConnectDeviceUseCase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.TaxDeviceStandIn;

/**
 * Starts the stand-ins, then the app, and waits on the main looper for what the background use
 * cases post.
 */
final class DeviceApp {
    private DeviceApp() {
    }

    static void start() {
        StandIns.start();
        // the manifest's Application (AppHunter) starts the app when first asked for
        RuntimeEnvironment.getApplication();
    }

    /** Connects the app to the box as the home page does at launch (the gate of the device pages). */
    static void connectBox() {
        final String[] error = {null};
        BaseAppContext.getInstance().getUseCaseHub().syncExecute(
                new ConnectDeviceUseCase.ConnectRequest(TaxDeviceStandIn.deviceInfo(), true),
                new UseCase.UseCaseCallback<ConnectDeviceUseCase.ConnectResponse>() {
                    @Override public void onSuccess(ConnectDeviceUseCase.ConnectResponse response) { }
                    @Override public void onError(int code, String text) { error[0] = code + " " + text; }
                });
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    /** Taps the right-hand button of the dialog shown last, after letting it appear. */
    static void tapDialogRight() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view shows the text, or fails after the seconds given. */
    static String waitForText(Activity activity, int id, String expected, int seconds) throws InterruptedException {
        String text = "";
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            View view = activity.findViewById(id);
            text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (text.contains(expected)) return text;
            Thread.sleep(100);
        }
        return text;
    }
}
