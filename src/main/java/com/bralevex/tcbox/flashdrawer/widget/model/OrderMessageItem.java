/*
 * Order and message strings MessageViewBinder writes into its two text views; both default to
 * empty.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class OrderMessageItem {
    public String order = "";
    public String message = "";

    public OrderMessageItem() {
        this("", "");
    }

    public OrderMessageItem(String order, String message) {
        this.order = order;
        this.message = message;
    }
}
