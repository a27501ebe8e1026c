package com.bralevex.tcbox.flashdrawer.invoice.query.domain.event;

/**
 * EventBus event: the state of the invoice being reddened has changed, so it cannot be issued
 * against again.
 */
public class InvoiceStateChangedEvent {
}
