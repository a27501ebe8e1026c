/*
 * Carries one warning message for a list row; NetBinder shows its status in the row's text view.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import com.bralevex.tcbox.flashdrawer.widget.holder.Placeholder;

/**
 * 警告项目
 */

public class NetItem extends Placeholder {
    private String status;

    /**
     * Leaves status null until setStatus is called.
     */
    public NetItem() {
    }

    public NetItem(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
