/*
 * A presenter contract whose only step is start.
 */
package com.bralevex.tcbox.ui.base;

public interface BasePresenter {
    void start();
}
