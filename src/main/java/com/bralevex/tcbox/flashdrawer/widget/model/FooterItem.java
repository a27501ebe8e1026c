/*
 * Marker row GroupedItems.refresh appends at the end when no footers exist.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class FooterItem {
}
