/*
 * Common open, close and send contract for one-way datagram senders.
 */
package com.bralevex.tcbox.base.network;

import com.bralevex.tcbox.base.result.ErrorInfo;

public interface Broadcaster {

    public void open();

    public void close();

    public ErrorInfo broadcast(byte[] data);

}
