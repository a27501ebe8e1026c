/*
 * Callback for opening a function by code with an optional parameter, plus a shared instance that
 * refuses all.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

public interface FunctionHandler {
    /**
     * 打开功能
     */
    boolean openFunction(String functionCode, Object param);

    /**
     * Opens nothing and returns false for every code and parameter.
     */
    FunctionHandler EMPTY = new FunctionHandler() {
        @Override
        public boolean openFunction(String functionCode, Object param) {
            return false;
        }
    };
}
