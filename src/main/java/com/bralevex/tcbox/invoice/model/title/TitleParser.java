/*
 * Common contract: turn raw bytes into an InvoiceTitle, or return null when the format is not
 * recognized.
 */
package com.bralevex.tcbox.invoice.model.title;

public interface TitleParser {
    InvoiceTitle parse(byte[] data);
}
