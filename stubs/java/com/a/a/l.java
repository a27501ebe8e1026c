/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: an adapter whose rows can be selected. Selection mode 1 keeps one
 * selected item; with any other mode nothing is selected.
 */
package com.a.a;

public class l extends k {

    private static final int SINGLE = 1;

    private int selectionMode;
    private Object selectedItem;

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    @Override
    void select(Object item) {
        if (selectionMode == SINGLE) {
            selectedItem = item;
            notifyDataSetChanged();
        }
    }

    @Override
    boolean isSelected(Object item) {
        return item != null && item == selectedItem;
    }
}
