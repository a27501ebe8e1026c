/*
 * Sends byte payloads as UDP datagrams to a fixed address and port, with broadcast sending
 * enabled. open binds a DatagramSocket to that same port, broadcast sends one datagram per call,
 * and close releases the socket. All three lock on the instance, so a send never overlaps a reopen
 * or close.
 */
package com.bralevex.tcbox.base.network;

import com.bralevex.tcbox.base.result.ErrorInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class UdpBroadcaster implements Broadcaster {


    private String address;
    private int port;
    private DatagramSocket socket;

    public UdpBroadcaster(String address, int port) {
        this.address = address;
        this.port = port;
    }


    @Override
    public ErrorInfo broadcast(byte[] data) {
        DatagramSocket temSocket;

        synchronized (this) {
            temSocket = socket;

            // Null until open has succeeded, and again after close.
            if (null == temSocket) {
                return new ErrorInfo(-1, "Socket is null");
            }
            try {
                // The destination name is resolved on every send; a lookup failure returns code -1
                // with the exception message.
                DatagramPacket packet = new DatagramPacket(data, data.length,
                        InetAddress.getByName(address), port);
                temSocket.send(packet);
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

    @Override
    public void open() {
        synchronized (this) {
            DatagramSocket udpSocket = null;
            if (null != socket) {
                socket.close();
                socket = null;
            }
            // If binding fails the error is only printed and socket stays null, so later sends
            // report Socket is null until an open succeeds.
            try {
                udpSocket = new DatagramSocket(port);
                udpSocket.setReuseAddress(true);
                udpSocket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            socket = udpSocket;
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (null != socket) {
                socket.close();
                socket = null;
            }
        }
    }
}
