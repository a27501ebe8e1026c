/*
 * Title and hint shown by PropertyProgressViewBinder; the no-arg constructor leaves both null.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class HintItem {
    public String title;
    public String hint;

    public HintItem(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    public HintItem() {
    }
}
