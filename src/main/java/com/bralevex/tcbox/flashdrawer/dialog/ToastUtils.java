/*
 * Shows messages through one reused Toast built on the application context, with its visible time
 * given in milliseconds. Every call cancels the pending dismiss, updates or creates the toast,
 * then schedules a fresh cancel after the given delay.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
    private static Toast currentToast;
    /**
     * Handler() binds to the looper of the thread that first loads this class, so that thread must
     * have a looper, normally the main thread.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast is cancelled but kept, so the next call reuses it through setText.
            currentToast.cancel();
        }
    };

    public static void showToast(Context context, String text, int duration) {
        handler.removeCallbacks(dismissRunnable);
        if (null != currentToast) {
            try {
                currentToast.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The toast is made long; the delayed cancel below ends it after duration
            // milliseconds.
            currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }

        handler.postDelayed(dismissRunnable, duration);
        currentToast.show();
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, 3000);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId), 3000);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getResources().getString(resId), duration);
    }
}
