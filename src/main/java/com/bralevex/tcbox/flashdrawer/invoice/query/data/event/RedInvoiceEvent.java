package com.bralevex.tcbox.flashdrawer.invoice.query.data.event;

/**
 * EventBus event: a red (negative) invoice has been issued against the invoice on show.
 */
public class RedInvoiceEvent {
}
