/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralevex.tcbox.flashdrawer.widget.holder;

public class Placeholder {
}
