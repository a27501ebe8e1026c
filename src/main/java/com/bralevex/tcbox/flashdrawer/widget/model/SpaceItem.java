/*
 * Marker row GroupedItems.refresh inserts as a gap before groups and footers.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

public class SpaceItem {
}
