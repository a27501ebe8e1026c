/*
 * A list entry type, derived from Placeholder, with no fields of its own and a no-argument
 * constructor.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import com.bralevex.tcbox.flashdrawer.widget.holder.Placeholder;

public class ErrorItem extends Placeholder {

    public ErrorItem() {
    }
}
