package com.bralevex.tcbox.flashdrawer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * Starts the stand-ins and the app's context as AppHunter does (without crash reporting), and
 * waits on the main looper for what the background use cases post.
 */
final class DeviceApp {
    private static boolean created;

    private DeviceApp() {
    }

    static void start() {
        StandIns.start();
        if (!created) {
            AppEnvironment.setApplicationContext(RuntimeEnvironment.getApplication());
            AppEnvironment.setAppCode("ekaipiao");
            FlashDrawerApp.getInstance().onCreate(RuntimeEnvironment.getApplication());
            created = true;
        }
    }

    /** Runs the main looper until the view shows the text, or fails after the seconds given. */
    static String waitForText(Activity activity, int id, String expected, int seconds) throws InterruptedException {
        String text = "";
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = activity.findViewById(id);
            text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (text.contains(expected)) return text;
            Thread.sleep(100);
        }
        return text;
    }
}
