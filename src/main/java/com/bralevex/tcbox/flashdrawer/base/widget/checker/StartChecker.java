package com.bralevex.tcbox.flashdrawer.base.widget.checker;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动检查  用于Activity 启动时资源的检查
 */

public interface StartChecker {

    /**
     * 根据当前准备启动的intent进行检查,通过返回true,否则false.
     */
    boolean check(Activity top, Intent newEnt);
}
