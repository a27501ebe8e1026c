/*
 * Contracts for tracking the top Activity through resume and pause callbacks, and for checking an
 * Intent before it is started.
 */
package com.bralevex.tcbox.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 的栈顶跟踪和启动检查
 */
public interface IActivityManager {

    interface Stack {
        /**
         * The Activity most recently resumed and not yet paused, by the implementer's bookkeeping.
         */
        Activity getTop();

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    interface StartCheck {
        /**
         * 返回false时不启动
         */
        boolean checkStart(Intent intent, Bundle options);

        /**
         * 检查时所在的顶栈 Activity，可能为null
         */
        Activity getTop();
    }
}
