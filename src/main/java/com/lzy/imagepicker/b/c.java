package com.lzy.imagepicker.b;

import android.content.Context;

public class c {

    /**
     * Returns the package name with ".provider" appended, e.g. "a.b" gives "a.b.provider".
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
