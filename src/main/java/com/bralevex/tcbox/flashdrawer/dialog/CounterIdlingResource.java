/*
 * Tells Espresso whether background work is pending by counting it: callers increment when work
 * starts and decrement when it ends, and the resource reports idle only while the count is zero.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.support.annotation.NonNull;
import android.support.test.espresso.IdlingResource;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

public final class CounterIdlingResource implements IdlingResource {
    private final AtomicInteger counter = new AtomicInteger(0);
    private final String name;
    /**
     * Volatile so a callback that Espresso registers is seen by whatever thread calls decrement.
     */
    private volatile ResourceCallback callback;

    public CounterIdlingResource(@NonNull String name) {
        this.name = Preconditions.checkNotNull(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isIdleNow() {
        return counter.get() == 0;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    public void increment() {
        counter.getAndIncrement();
    }

    public void decrement() {
        int counterVal = counter.decrementAndGet();
        if (counterVal == 0) {
            // we've gone from non-zero to zero. That means we're idle now! Tell espresso.
            if (null != callback) {
                callback.onTransitionToIdle();
            }
        }
        // The count is already stored below zero when this throws, so an unmatched decrement
        // leaves the resource reporting busy.
        if (counterVal < 0) {
            throw new IllegalArgumentException("Counter has been corrupted!");
        }
    }
}
