/*
 * Mutable model for an input row with title, value, hint and enabled flag; id defaults to -1, and
 * the shorter constructors fill missing strings with empty text.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class InputItem {
    public int id = -1;
    public String title = "";
    public String value = "";
    public String hint = "";
    public boolean enabled = true;

    public InputItem() {
        this("", "");
    }

    public InputItem(String title, String value) {
        this(title, value, "");
    }

    public InputItem(String title, String value, String hint) {
        this.title = title;
        this.value = value;
        this.hint = hint;
    }
}
