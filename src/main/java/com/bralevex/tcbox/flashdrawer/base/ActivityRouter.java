package com.bralevex.tcbox.flashdrawer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.bralevex.tcbox.flashdrawer.base.widget.FunctionHandler;

import java.util.Map;

/**
 * This class handle application launching activity, like implicit routing. e.g. use {@link #MAIN_PAGE}
 * to start the activity registered for the main page.
 *
 */

public class ActivityRouter implements FunctionHandler {

    /**
     * One class per name; registering a name again replaces the earlier class.
     */
    protected final Map<String, Class<? extends Activity>> activities = new ArrayMap<>();
    public static final String MAIN_PAGE = "page.main_page";

    private Context context;

    public ActivityRouter(Context context) {
        this.context = context;
    }

    public void registerActivity(@NonNull String name, @NonNull Class<? extends Activity> clazz) {
        activities.put(name, clazz);
    }

    public void unregisterActivity(@NonNull String name) {
        activities.remove(name);
    }

    /**
     * Start activity based on its class type.
     *
     * @param clazz the class of activity
     * @param arguments optional data may used by activity during creating
     */
    public void startActivity(@NonNull Class<? extends Activity> clazz,
                                 Bundle arguments) {
        launchActivity(clazz, arguments, false);
    }

    /**
     * The three flags together make the target the root of a new, emptied task, and CLEAR_TASK
     * only takes effect alongside NEW_TASK. Without cleanTask no flag is added, so the context
     * must be one that can start activities without FLAG_ACTIVITY_NEW_TASK.
     */
    protected void launchActivity(@NonNull Class<? extends Activity> clazz, Bundle arguments,
                                  boolean cleanTask) {
        Intent intent = new Intent(context, clazz);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        if (cleanTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Route to cases. For main page, note: launch activity by clear task.
     *
     * @param target target activity
     *
     */
    @Override
    public boolean openFunction(String target, Object param) {
        // A null or empty target, or a name that is not registered, returns false without starting
        // anything.
        if (target != null && !target.isEmpty()) {
            Class<? extends Activity> clazz = activities.get(target);
            if (clazz == null) return false;

            Bundle arguments = createArguments(target, param);
            // Only the main page clears the back stack. Every other target starts without extra
            // flags.
            if (MAIN_PAGE.equals(target)) {
                launchActivity(clazz, arguments, true);
            } else {
                startActivity(clazz, arguments);
            }

            return clazz != null;
        }
        return false;
    }

    private Bundle createArguments(@NonNull String target, @NonNull Object param) {
        return null;
    }
}
