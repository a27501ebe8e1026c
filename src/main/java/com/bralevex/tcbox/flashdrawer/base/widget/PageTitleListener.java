/*
 * Callback through which a caller receives a new page title string.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

public interface PageTitleListener {

    void updatePageTitle(String title);
}
