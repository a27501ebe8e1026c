/*
 * Runs per-activity start checks and tracks the most recently resumed activity. Checkers are
 * registered under a target class name. checkStart looks up the list for the intent's component
 * and runs each checker against the weakly held top activity, stopping at the first refusal.
 */
package com.bralevex.tcbox.flashdrawer.base.widget.checker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.ui.base.IActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity启动时进行一些预检查
 */
public class ActivityCheckManager implements IActivityManager.Stack, IActivityManager.StartCheck {

    private static final String TAG = "b";

    /**
     * Each list keeps registration order, which is the order checkStart runs them in.
     */
    private Map<String, List<StartChecker>> checkers = new HashMap<String, List<StartChecker>>();

    /**
     * 获取当前顶栈activity，不可靠，可能会为null
     */
    WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    /**
     * Intents without a component pass, and so do classes with no list or an empty one. Otherwise,
     * a null top activity or any checker returning false refuses the start.
     */
    @Override
    public boolean checkStart(Intent intent, @Nullable Bundle options) {
        ComponentName cname = intent.getComponent();

        if (cname == null) return true; //返回true, 使其他逻辑检查处理

        List<StartChecker> checkerList = findCheckers(cname.getClassName());
        Logger.d(TAG, "checkerList: " + checkerList);
        if (checkerList == null || checkerList.isEmpty()) {
            return true;
        }

        for (StartChecker checker : checkerList) {
            Activity top = getTop();

            if (top == null) {
                Logger.e(TAG, "Top activity is null");
                return false;
            }
            if (!checker.check(top, intent)) {
                return false;
            }
        }

        return true;
    }

    private List<StartChecker> findCheckers(String className) {
        return checkers.get(className);
    }

    /**
     * Duplicates are kept, so registering one checker twice makes it run twice.
     */
    public void registerChecker(String clazz, StartChecker startChecker) {
        List<StartChecker> checkerList = findCheckers(clazz);

        if (checkerList == null) {
            checkerList = new ArrayList<StartChecker>();
            checkers.put(clazz, checkerList);
        }

        checkerList.add(startChecker);
    }

    /**
     * Removes one occurrence. An unknown class gains an empty list, which checkStart treats the
     * same as having no checks.
     */
    public void unregisterChecker(String clazz, StartChecker startChecker) {
        List<StartChecker> checkerList = findCheckers(clazz);

        if (checkerList == null) {
            checkerList = new ArrayList<StartChecker>();
            checkers.put(clazz, checkerList);
        }

        checkerList.remove(startChecker);
    }

    @Override
    public Activity getTop() {
        return topActivity.get();
    }

    /**
     * Held weakly, so once the activity is collected getTop returns null and checkStart refuses.
     * Pausing leaves the reference unchanged.
     */
    @Override
    public void onActivityResumed(Activity act) {
        synchronized (topActivity) {
            topActivity = new WeakReference<Activity>(act);
        }
    }

    @Override
    public void onActivityPaused(Activity act) {

    }

}
