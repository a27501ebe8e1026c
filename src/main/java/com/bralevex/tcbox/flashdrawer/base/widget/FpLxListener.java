/*
 * Callback that hands a category string to a listener, with a shared do-nothing instance.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

public interface FpLxListener {

    void onFpLxChanged(String category);

    /**
     * Shared instance that ignores every change, for use when no listener is set.
     */
    FpLxListener NULL_IMPL = new FpLxListener() {
        @Override
        public void onFpLxChanged(String category) {

        }
    };
}
