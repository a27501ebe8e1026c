/*
 * Declares one no-argument callback, so a page that implements it gets no index and must work out
 * its own state when it is told it is selected.
 */
package com.bralevex.tcbox.ui.base;

/**
 * ViewPager 中的页面被选中时通知页面
 */
public interface OnPageSelectedListener {
    void onPageSelected();
}
