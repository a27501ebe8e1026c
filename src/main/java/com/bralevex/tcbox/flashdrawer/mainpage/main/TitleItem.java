/*
 * Holds the text of one section title row, which TitleBinder writes into its TextView; it can be
 * changed after construction.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import com.bralevex.tcbox.flashdrawer.widget.holder.Placeholder;

/**
 * 标题项目
 */

public class TitleItem extends Placeholder {

    public TitleItem(String string) {
        this.string = string;
    }

    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
