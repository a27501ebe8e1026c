/*
 * Sends byte payloads to an IP multicast group over a MulticastSocket bound to the same port it
 * sends to. open joins the group, broadcast sends one datagram per call to that group and port,
 * and close leaves the group and releases the socket. All three lock on the instance, so a send
 * never runs while the socket is being replaced or closed. broadcast only works after an open has
 * produced a socket.
 */
package com.bralevex.tcbox.base.network;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class MulticastBroadcaster implements Broadcaster {

    private String address;
    private int port;
    private MulticastSocket socket;
    private InetAddress group;

    public MulticastBroadcaster(String address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * 尝试打开Socket
     */
    public void open() {

        // Calling close first means a repeated open releases the old socket and group membership
        // before binding a new one.
        synchronized (this) {
            close();

            MulticastSocket mcSocket = null;

            try {
                group = InetAddress.getByName(this.address);
                mcSocket = new MulticastSocket(this.port);
                mcSocket.setReuseAddress(true);
                mcSocket.joinGroup(group);
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = mcSocket;
        }
    }

    public void close() {
        synchronized (this) {
            if (null != socket) {

                try {
                    // leaveGroup runs before close, and if it throws, the finally block still
                    // closes the socket.
                    socket.leaveGroup(group);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
                socket = null;
            }
        }
    }

    public ErrorInfo broadcast(byte[] data) {

        synchronized (this) {
            MulticastSocket mcSocket = socket;

            if (null == mcSocket) {
                return new ErrorInfo(-1, "Socket is null");
            }
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length, group, port);
                mcSocket.send(packet);
            } catch (SocketException e) {
                e.printStackTrace();
                return new ErrorInfo(-1, e.getLocalizedMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorInfo(-1, e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
                return new ErrorInfo(-1, e.getLocalizedMessage());
            }
        }
        return ErrorInfo.OK;
    }
}
