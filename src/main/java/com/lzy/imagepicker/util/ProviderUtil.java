/*
 * Derives a provider authority by appending ".provider" to the package name, e.g. "com.x" gives
 * "com.x.provider".
 */
package com.lzy.imagepicker.util;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
