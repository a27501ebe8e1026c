/*
 * A view contract: accepts its presenter and reports whether it is active.
 */
package com.bralevex.tcbox.ui.base;

public interface BaseView<P> {
    void setPresenter(P presenter);

    boolean isActive();
}
