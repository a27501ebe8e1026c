/*
 * Marker row placed by GroupedItems.refresh between neighbouring items of a group.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class DividerItem {
}
