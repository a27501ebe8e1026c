/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.sort;

public class Placeholder {
}
