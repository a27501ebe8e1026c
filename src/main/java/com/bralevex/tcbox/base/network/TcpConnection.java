/*
 * Wraps one blocking TCP socket for string writes and raw reads, with timeouts that adapt to past
 * results. connect must succeed before write or read. Every method that touches the socket or its
 * streams locks the same object, so reads, writes, connects and closes never overlap. Connect and
 * read timeouts come from NetworkConfig, which is told after each attempt whether it succeeded or
 * timed out.
 */
package com.bralevex.tcbox.base.network;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection {

    private Object lock = new Object();

    private Socket socket = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    public TcpConnection() {
    }

    /**
     * 写入数据。
     *
     * @param data 需要写的数据
     */
    public void write(String data) throws IOException {
        synchronized (lock) {
            if (null == inputStream) {
                throw new IOException("Output stream is null");
            }
            // Encodes with the platform default charset and flushes at once, so each call is
            // handed to the socket without waiting for more data.
            outputStream.write(data.getBytes());
            outputStream.flush();
        }
    }

    /**
     * Returns a copy one and a half times as long, rounded down: 1024 becomes 1536, while lengths
     * 0 and 1 keep the same size.
     */
    public byte[] extendBuffer(byte[] buffer) {
        int len = (int) (buffer.length * 1.5);
        return java.util.Arrays.copyOf(buffer, len);
    }

    /**
     * 从Socket数据流中读数据。
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        synchronized (lock) {
            if (null == inputStream) {
                throw new IOException("Input stream is null");
            }

            int ret;
            try {
                ret = inputStream.read(buffer, offset, length);
                // Any completed read, including end of stream returning -1, counts as a success
                // for the adaptive read timeout; a timeout counts against it and is rethrown.
                NetworkConfig.decSocketReadTimeout();
            } catch (SocketTimeoutException e) {
                NetworkConfig.incSocketReadTimeout();
                throw e;
            }
            return ret;
        }
    }

    /**
     * 建立与服务器连接。
     *
     * @param server 服务器IP地址。
     * @param port   服务器端口号。
     * @throws IOException 网络异常。
     */
    public void connect(String server, int port) throws IOException {

        synchronized (lock) {
            Socket mSocket = new Socket();
            int futureTime = NetworkConfig.getSocketConnectTimeout();
            try {
                // Any connect failure propagates before the old socket is touched, so a failed
                // reconnect leaves the previous connection in place.
                mSocket.connect(new InetSocketAddress(server, port), futureTime);
                NetworkConfig.decSocketConnectTimeout();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                NetworkConfig.incSocketConnectTimeout();
                throw e;
            }

            mSocket.setKeepAlive(true);

            // The read timeout is fixed on the socket here, so later changes in NetworkConfig only
            // apply after the next connect.
            int readTimeout = NetworkConfig.getSocketReadTimeout();
            mSocket.setSoTimeout(readTimeout);

            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = mSocket;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        }
    }

    public void close() {
        synchronized (lock) {
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    socket = null;
                    inputStream = null;
                    outputStream = null;
                }
            }
        }
    }

    public static ErrorInfo isReachableIp(String ip, int timeout) {
        try {
            boolean r = InetAddress.getByName(ip).isReachable(timeout);
            Logger.d("TEST", "test reachable: " + ip + ", " + timeout + ", result: " + r);
            if (!r) {
                throw new IOException("Host is not reachable: " + ip);
            }
            return ErrorInfo.OK;
        } catch (IOException e) {
            e.printStackTrace();
            return NetworkUtils.getErrorFromNetException(e);
        }
    }

    /**
     * Probes up to targetCount times with timeouts of 3 s, 6 s, then 10 s for each later try, and
     * returns true as soon as okCount probes succeed. It gives up once failures exceed targetCount
     * minus okCount: with targetCount 3 and okCount 2, two failures stop it after two tries. An
     * okCount below 1 is raised to 1, and a targetCount below okCount allows at most one try.
     */
    public static boolean isReachableIp(String ip, int targetCount, int okCount) {
        boolean ret = false;

        if (okCount < 1) {
            okCount = 1;
        }

        int timeout = 3000;
        int remainCount = targetCount - okCount;
        int testedOkCount = 0;
        for (int i = 0; i < targetCount; i++) {
            ErrorInfo errorInfo = isReachableIp(ip, timeout);
            if (errorInfo.isOK()) {
                testedOkCount++;
                if (testedOkCount >= okCount) {
                    ret = true;
                    break;
                }
            } else {
                remainCount--;
            }
            if (remainCount < 0) {
                break;
            }
            timeout *= 2;
            if (timeout > 10000) {
                timeout = 10000;
            }
        }
        return ret;
    }
}
