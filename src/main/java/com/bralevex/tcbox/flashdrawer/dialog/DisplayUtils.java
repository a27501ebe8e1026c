/*
 * Reads screen size and the status bar height from the context's display resources, and converts
 * dp to px.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.content.Context;

/**
 * 屏幕尺寸和单位换算
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5f before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height of the status bar in px; 0 when the system names none.
     */
    public static int getStatusHeight(Context context) {
        // The platform dimension is looked up by name, and an id of 0 means it does not exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
