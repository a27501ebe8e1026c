/*
 * Title and value strings rendered by PropertyViewBinder, both defaulting to empty text.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

/**
 * 属性项目
 */
public class PropertyItem {
    public String title = "";
    public String value = "";

    public PropertyItem() {
    }

    public PropertyItem(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
