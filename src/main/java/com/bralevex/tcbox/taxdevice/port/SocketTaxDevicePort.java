/*
 * Talks to a local tax device over TCP at deviceHost.host and the fixed tcbox port. Each request()
 * connects, writes the request, reads into a reusable growing buffer until the reply ends with
 * </business> or the stream closes, then closes the connection. requestFile() streams a reply into
 * a file over a second connection. cancelRequest() may come from another thread: it sets the
 * volatile cancelled flag and closes both connections, and both read loops check the flag.
 */
package com.bralevex.tcbox.taxdevice.port;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.network.TcpConnection;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.taxdevice.api.DevicePort;
import com.bralevex.tcbox.taxdevice.model.TaxDeviceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class SocketTaxDevicePort implements DevicePort {
    private static final ErrorInfo TIMEOUT_ERROR = new ErrorInfo(NetworkUtils.ERROR_READ_TIMEOUT, "接收数据超时");

    /**
     * Matched byte by byte against the last bytes received, which relies on the tag being plain
     * ASCII.
     */
    private static final char[] END_TAG_CHARS = "</business>".toCharArray();
    private static final int END_TAG_LENGTH = END_TAG_CHARS.length;

    private DeviceInfo deviceHost = new DeviceInfo();
    private int port = TcboxConstants.BRALEVEX_TCBOX_PORT;

    private Object lock = new Object();
    private volatile boolean cancelled = false;
    private boolean connected = false;
    private boolean connecting = false;
    private ConnectListener listener = ConnectListener.EMPTY;

    // 初始接收缓冲区 16k, 不足时扩展
    private byte[] buffer = new byte[16*1024];
    private TcpConnection socket = new TcpConnection();
    private TcpConnection fileSocket = new TcpConnection();

    public SocketTaxDevicePort(DeviceInfo deviceInfo) {
        this.deviceHost = deviceInfo;
    }

    @Override
    public DeviceInfo getDeviceHost() {
        return this.deviceHost.copy();
    }

    @Override
    public Response<TaxDeviceIds> connect() {
        Response<TaxDeviceIds> retVal;
        connected = false;
        connecting = true;
        retVal = listener.onConnected(this);
        ErrorInfo error = retVal.error;
        // Non-retryable errors become success as in the HTTP port; here only connect errors and
        // read timeouts are retryable.
        if (error.hasError() && !isRetryableError(error.code)) {
            Logger.w("TaxDeviceServicePort", "error: " + error.formatText() + ", " + retVal.value);
            error = ErrorInfo.OK;
            if (retVal.value == null) {
                retVal = new Response<>(new TaxDeviceIds());
            }
        }

        connected = error.isOK();
        connecting = false;

        // resetSocketTimeout() runs only after a successful connect, while request() calls
        // decSocketConnectTimeout() after every request whatever its result.
        if (connected) {
            AppEnvironment.resetSocketTimeout();
        }

        return new Response<>(retVal.value, error);
    }

    private boolean isRetryableError(int errorCode) {
        return NetworkUtils.isConnectError(errorCode) || errorCode == NetworkUtils.ERROR_READ_TIMEOUT;
    }

    @Override
    public void disconnect() {
        connected = false;
        connecting = false;
        listener.onDisconnected(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public Response<String> request(String req, int timeoutSec) {
        Response<String> resp = sendAndReceive(req, timeoutSec);
        AppEnvironment.decSocketConnectTimeout();
        return resp;
    }

    @Override
    public Response<Integer> requestFile(@NonNull String reqFile, @NonNull String saveFile) {
        return saveFileFromResponse(reqFile, saveFile);
    }

    @Override
    public int cancelRequest() {
        cancelled = true;
        socket.close();
        fileSocket.close();
        return 0;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        this.listener = listener;
    }

    private Response<String> sendAndReceive(String req, int timeoutSec) {
        // Holding lock for the whole exchange makes concurrent requests run one after another, so
        // they never use buffer at the same time.
        synchronized (lock) {
            ErrorInfo error = ErrorInfo.OK;
            // Clearing the flag here means a cancel issued before this request starts is ignored;
            // only one arriving during the receive loop stops it.
            cancelled = false;
            // send
            try {
                socket.connect(deviceHost.host, port);
                socket.write(req);
            } catch (IOException ex) {
                ex.printStackTrace();
                socket.close();

                // A connect or write failure returns at once with the error mapped from the
                // exception and no text.
                return new Response<>(NetworkUtils.getErrorFromNetException(ex));
            }

            // receive
            int len = 0;
            int timeout = 0;
            byte[] data = this.buffer;
            while (true) {
                if (cancelled) {
                    error = new ErrorInfo(-21, "用户取消");
                    break;
                }
                // A full buffer is replaced by extendBuffer's result and stored back in the field,
                // so later requests start with the larger buffer.
                if (data.length - len == 0) {
                    data = socket.extendBuffer(data);
                    this.buffer = data;
                }

                try {
                    // Each read appends after the bytes already held; a negative count means the
                    // peer closed the stream and ends the loop with whatever arrived.
                    int cnt = socket.read(data, len, data.length - len);
                    if (cnt < 0) {
                        // end of stream
                        break;
                    }

                    len += cnt;
                    // stop once the data ends with the closing business tag
                    if (len > END_TAG_LENGTH) {
                        // Example: with the 11-byte tag and len 100, endIdx is 89 and bytes 89..99
                        // are compared from the end. The test needs len above 11, so a reply that
                        // is only the tag is not matched and the loop waits for more data or end
                        // of stream.
                        int endIdx = len - END_TAG_LENGTH;
                        boolean matches = true;
                        for (int i = END_TAG_LENGTH - 1; i >= 0; i--) {
                            if (data[endIdx + i] != END_TAG_CHARS[i]) {
                                matches = false;
                                break;
                            }
                        }
                        if (matches) {
                            break;
                        }
                    }

                    // Counts successful reads; it only appears in the log.
                    timeout++;
                } catch (IOException e) {
                    error = NetworkUtils.getErrorFromNetReadException(e);
                    break;

                }
            }

            socket.close();

            String text = "";
            // Zeroes up to 8 bytes after the data, clamped to the buffer end: len 16380 in a
            // 16384-byte buffer clears 4 bytes.
            int dataLen = len + 8;
            if (dataLen > data.length) {
                dataLen = data.length;
            }
            Arrays.fill(data, len, dataLen, (byte)0x00);

            cancelled = false;
            // Bytes are decoded with the platform default charset; after a cancel or read error,
            // whatever arrived is still returned together with the error.
            if (len > 0) {
                text = new String(data, 0, len);
            }
            Logger.i("TaxDeviceServicePort", "Received: t: " + timeout + ", len: " + len + " data:\n" + text);

            return new Response<>(text, error);
        }
    }

    private Response<Integer> saveFileFromResponse(@NonNull String reqFile, @NonNull String saveFile) {
        // An empty request returns 0 and FAILED without opening the file or the connection.
        if (reqFile == null || reqFile.isEmpty()) {
            return new Response<>(0, ErrorInfo.FAILED);
        }

        ErrorInfo error = ErrorInfo.OK;

        FileOutputStream fos = null;
        try {
            // The output file is created before connecting, so a connect failure can leave an
            // empty file; fos is closed on that path.
            fos = new FileOutputStream(new File(saveFile));
            fileSocket.connect(deviceHost.host, port);
            fileSocket.write(reqFile);
        } catch (IOException e) {
            e.printStackTrace();
            fileSocket.close();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            error = NetworkUtils.getErrorFromNetException(e);
            return new Response<>(0, error);
        }

        int size = 1024;
        byte[] data = new byte[size];
        Arrays.fill(data, (byte)0);

        int timeout = 0;
        int totalLen = 0;
        try {
            // The flag is not cleared before this loop, so a cancel left from an earlier call ends
            // it before any read and reports -21.
            while (!cancelled) {
                int len = 0;
                try {
                    len = this.fileSocket.read(data, 0, data.length);
                    if (len < 0) {
                        // end of stream
                        break;
                    }
                } catch (IOException e) {
                    error = NetworkUtils.getErrorFromNetReadException(e);
                    break;
                }
                // Each chunk of up to 1024 bytes is written as soon as it is read; totalLen is the
                // byte count returned to the caller.
                totalLen += len;
                fos.write(data, 0, len);
                timeout = 1;
            }

            fileSocket.close();
            fos.flush();
            fos.close();
            if (cancelled) {
                error = new ErrorInfo(-21, "用户取消操作");
                cancelled = false;
            } else if (timeout > 1) {
                error = new ErrorInfo(-22, "接收数据超时");
            }
            Log.d("TaxDeviceServicePort", "Received: t: " + timeout + ", len: " + totalLen + " file:\n" + saveFile);
        } catch (IOException e) {
            e.printStackTrace();
            fileSocket.close();
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            error = NetworkUtils.getErrorFromNetException(e);

        }

        return new Response<>(totalLen, error);
    }
}
