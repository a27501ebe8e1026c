/*
 * Model for SpinnerViewBinder: option strings plus selectedIndex, where -1 or any out-of-range
 * index means no selection and getText returns empty text.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItem {
    public int id = -1;
    public String title = "";
    public String hint = "";
    public int selectedIndex = -1;
    public List<String> itemList = new ArrayList<>();
    public boolean enabledRightButton = false;
    public boolean enabled = true;

    public SpinnerItem() {
    }

    /**
     * The two index constructors keep the caller's list itself, so later changes to it show in the
     * options; the three-argument one copies into a new list and selects entry 0.
     */
    public SpinnerItem(int id, String title, String hint, List<String> itemList, int selectedIndex) {
        this.title = title;
        this.hint = hint;
        this.itemList = itemList;
        this.selectedIndex = selectedIndex;
        this.id = id;
    }

    public SpinnerItem(String title, String hint, List<String> itemList, int selectedIndex) {
        this.title = title;
        this.hint = hint;
        this.itemList = itemList;
        this.selectedIndex = selectedIndex;
    }

    public SpinnerItem(String title, String hint, List<String> itemList) {
        this.title = title;
        this.hint = hint;
        this.itemList.addAll(itemList);
        this.selectedIndex = 0;
    }

    public String getText() {
        return (selectedIndex >= 0 && selectedIndex < itemList.size()) ? itemList.get(selectedIndex) : "";
    }

    public void setText(String text) {
        // Selects the first equal option; text not in itemList sets -1, shown as empty.
        selectedIndex = itemList.indexOf(text);
    }

}
