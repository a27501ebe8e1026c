/*
 * Holds one app-wide counting idling resource, so any code can mark work as started or finished
 * and tests can register that same instance with Espresso.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.support.test.espresso.IdlingResource;

public class IdlingResources {
    private static final CounterIdlingResource globalResource = new CounterIdlingResource("GLOBAL");

    public static void increment() {
        globalResource.increment();
    }

    public static void decrement() {
        globalResource.decrement();
    }

    public static IdlingResource getIdlingResource() {
        return globalResource;
    }
}
