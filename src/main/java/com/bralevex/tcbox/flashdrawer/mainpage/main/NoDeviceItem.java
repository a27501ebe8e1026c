/*
 * Marks the no-device row in a list and carries no data.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import com.bralevex.tcbox.flashdrawer.widget.holder.Placeholder;

/**
 * 无设备项目
 */

public class NoDeviceItem extends Placeholder {

    public NoDeviceItem() {
    }

}
