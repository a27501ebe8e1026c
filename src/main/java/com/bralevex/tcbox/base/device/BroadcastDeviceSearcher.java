/*
 * Discovers devices on the local network by sending a fixed request to a multicast group and a UDP
 * broadcast address while listening for replies on two response ports. start() hands a
 * BroadcastListenScheduler to the shared thread pool. The scheduler binds one SocketReceiver per
 * port, runs BroadcastTask, and polls every 100 ms until its listen window ends. Each reply is
 * dropped if its sender IP was already seen; otherwise it is parsed into DeviceInfo and passed to
 * the ScanListener on a pool thread. If fewer hosts than the threshold have answered when
 * broadcasting ends, an optional fallback DeviceScanner is started and the scheduler keeps
 * listening.
 */
package com.bralevex.tcbox.base.device;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.Broadcaster;
import com.bralevex.tcbox.base.network.MulticastBroadcaster;
import com.bralevex.tcbox.base.network.UdpBroadcaster;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TcboxConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 默认设备搜索类。<br/>
 * 同时在两个广播组上发送设备搜索请求并监听设备上报信息
 */
class BroadcastDeviceSearcher implements DeviceScanner {

    private static final String TAG = "BroadcastDeviceSearcher";

    private ThreadPoolExecutor executor;
    private BroadcastListenScheduler scheduler;

    /**
     * Never null, because setListener swaps null for ScanListener.EMPTY, so callbacks are invoked
     * without checks.
     */
    private ScanListener listener = ScanListener.EMPTY;

    /**
     * Sender IPs seen in the current search. start() clears it, and shouldFallback() compares its
     * size with fallbackThreshold. Writes go through the synchronized recordHost.
     */
    private Set<String> foundHosts = new HashSet<>();

    public BroadcastDeviceSearcher() {
        init();
    }

    private void init() {
        // Requests go out on both channels, index 0 to the multicast group and index 1 to the
        // broadcast address. Replies are listened for on the two response ports passed to the
        // scheduler below.
        Broadcaster[] broadcasters = new Broadcaster[2];
        broadcasters[0] = new MulticastBroadcaster(DeviceSearchManager.discoveryGroup, TcboxConstants.DISCOVERY_MULTICAST_PORT);
        broadcasters[1] = new UdpBroadcaster(DeviceSearchManager.discoveryBroadcast, TcboxConstants.DISCOVERY_BROADCAST_PORT);

        // 默认组设内容为 “BWDR”
        BroadcastTask broadcastTask = new BroadcastTask(broadcasters, "BWDR".getBytes());
        // The value is in seconds, so the request is repeated about once a second for roughly
        // 10000 ms.
        broadcastTask.setBroadcastDuration(10);

        scheduler = new BroadcastListenScheduler(broadcastTask, new int[]{TcboxConstants.DISCOVERY_MULTICAST_RESPONSE_PORT, TcboxConstants.DISCOVERY_BROADCAST_RESPONSE_PORT});

        // Also in seconds. Once the window has passed, the scheduler exits unless shouldFallback()
        // keeps it waiting.
        scheduler.setListenDuration(10);

        // One pool is shared by the scheduler, the broadcast task, one receiver per port and every
        // onFoundDevice dispatch. It has 30 core threads, up to 100 threads, and a queue bounded
        // at 30 tasks.
        executor = new ThreadPoolExecutor(30, 100, 30, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(30));
    }

    @Override
    public synchronized void start() {
        // Ignores the call while a previous scheduler run is still listening.
        if (isSearching()) return;

        // Clearing here resets the count that shouldFallback() reads, so every search starts from
        // zero hosts.
        foundHosts.clear();
        executor.execute(scheduler);
    }

    @Override
    public synchronized void stop() {
        // The fallback is stopped first. Clearing the scheduler's listening flag afterwards makes
        // its poll loop exit and report onSearchEnded.
        if (fallbackSearcher != null) {
            fallbackSearcher.stop();
        }
        if (scheduler.isListening()) {
            scheduler.stopListen();
        }
    }

    @Override
    public boolean isSearching() {
        return scheduler.isListening();
    }

    @Override
    public void setListener(ScanListener l) {
        this.listener = (l == null)
                ? ScanListener.EMPTY
                : l;
    }

    /**
     * Returns true when the host was already seen, so callers drop repeats. Otherwise it adds the
     * host and returns false. It locks the same monitor as start(), so the clear there and
     * concurrent receivers do not interleave.
     */
    private synchronized boolean recordHost(String host) {
        if (foundHosts.contains(host)) {
            return true;
        }

        foundHosts.add(host);
        Logger.d(TAG, "add " + host + ", count " + foundHosts.size());

        return false;
    }

    // begin fallback part

    private DeviceScanner fallbackSearcher = null;
    /**
     * With the default of 1, the fallback is used only when no host at all has answered.
     */
    private int fallbackThreshold = 1;

    /**
     * 设置备用搜索器
     */
    public void setFallbackSearcher(DeviceScanner fallback) {
        fallbackSearcher = fallback;
        if (fallbackSearcher != null) {
            // Results from the fallback go through fallbackListener and not recordHost, so they
            // never raise the foundHosts count.
            fallbackSearcher.setListener(fallbackListener);
        }
    }

    /**
     * 设置搜索阈值。<p/>
     * 若较少，备用搜索类将被触发
     */
    public void setFallbackTrigger(int threshold) {
        fallbackThreshold = threshold;
    }

    private boolean shouldFallback() {
        // Example: with threshold 2 and one recorded host, 1 < 2, so the fallback is used. With no
        // fallback set, the result is always false.
        return fallbackSearcher != null && foundHosts.size() < fallbackThreshold;
    }

    /**
     * 使用备用搜索类并转发其搜索结果
     */
    private ScanListener fallbackListener = new ScanListener() {
        @Override
        public void onSearchBegin() {
        }

        @Override
        public void onFoundDevice(DeviceInfo uai) {
            listener.onFoundDevice(uai);
        }

        @Override
        public void onSearchEnded() {
            // The fallback finishing ends the whole search. stop() also stops the scheduler, whose
            // loop then exits even while shouldFallback() is still true.
            stop();
        }
    };

    // end fallback part


    /**
     * 广播及接收socket调度
     */
    private class BroadcastListenScheduler implements Runnable {
        private BroadcastTask broadcaster;
        private boolean listening = false;
        private Vector<SocketReceiver> receivers = new Vector<>();
        /**
         * Milliseconds. The default holds only until setListenDuration is called.
         */
        private long listenDuration = Integer.MAX_VALUE; // ms
        private long startTime = 0;
        private int[] ports;

        /**
         * 构建搜索任务
         *
         * @param broadcastTask 广播任务
         * @param listenPorts   监听端口
         */
        public BroadcastListenScheduler(BroadcastTask broadcastTask, int[] listenPorts) {
            this.broadcaster = broadcastTask;
            ports = Arrays.copyOf(listenPorts, listenPorts.length);
        }

        /**
         * 设置监听时间（秒）
         */
        public void setListenDuration(int seconds) {
            listenDuration = seconds * 1000;
        }

        public boolean isListening() {
            return listening;
        }

        @Override
        public void run() {
            // start listen
            listening = true;
            try {
                // If binding any port fails, sockets already opened for earlier ports are closed,
                // and onSearchEnded is reported without a preceding onSearchBegin.
                openSockets();
            } catch (SocketException ex) {
                ex.printStackTrace();
                listening = false;
                closeSockets();
                listener.onSearchEnded();
                return;
            }

            listener.onSearchBegin();

            // startReceivers also stamps startTime, so the listen window begins just before the
            // broadcast task is queued.
            startReceivers();
            executor.execute(broadcaster);

            // timeout check
            while (listening) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // keep listening while the fallback searcher is in use
                if (remainingTime() <= 0 && !shouldFallback()) {
                    break;
                }
            }

            // Runs on both exits, including after stop() has already done this, so onSearchEnded
            // is reported once from here.
            stopListen();
            listener.onSearchEnded();
        }

        private long remainingTime() {
            return listenDuration - (System.currentTimeMillis() - startTime);
        }

        public void stopListen() {
            // Stopping the broadcast task also closes its targets, which BroadcastTask.run leaves
            // open when it starts the fallback.
            broadcaster.stop();
            listening = false;
            closeSockets();
        }

        private synchronized void openSockets() throws SocketException {
            // Drops receivers from an earlier run before binding one socket per port.
            receivers.clear();
            for (int i = 0; i < ports.length; ++i) {
                SocketReceiver socketReceiver = new SocketReceiver(ports[i],
                        receiveHandler);
                receivers.add(socketReceiver);
            }
        }

        private synchronized void startReceivers() {
            for (SocketReceiver receiver : receivers) {
                executor.execute(receiver);
            }
            startTime = System.currentTimeMillis();
        }

        private synchronized void closeSockets() {
            for (SocketReceiver receiver : receivers) {
                // Closing each socket unblocks its pending receive, so the receiver threads end.
                receiver.stop();
            }
            receivers.clear();
        }
    } // end of inner class BroadcastListenScheduler

    /**
     * 广播任务
     */
    private class BroadcastTask implements Runnable {
        private Broadcaster[] targets;
        private boolean broadcasting = false;
        private byte[] payload = "BWDR".getBytes();
        private long broadcastDuration = Integer.MAX_VALUE; // ms
        private long startTime = 0;

        public BroadcastTask(Broadcaster[] broadcasters, byte[] data) {
            targets = broadcasters;
            payload = data;
        }

        /**
         * 设置广播时间（秒）
         */
        public void setBroadcastDuration(long seconds) {
            broadcastDuration = seconds * 1000;
        }

        public boolean isBroading() {
            return broadcasting;
        }

        @Override
        public void run() {
            broadcasting = true;
            openTargets();
            // Each round sends the payload to every target and then waits 1 s. A failed send or an
            // elapsed duration ends the loop.
            while (broadcasting) {
                try {
                    ErrorInfo err = broadcastOnce();
                    if (err.hasError()) {
                        break;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                if (remainingTime() <= 0) {
                    break;
                }
            }

            // When too few hosts replied, the fallback is started and the targets stay open until
            // the scheduler's stopListen. Otherwise they are closed now.
            if (shouldFallback()) {
                fallbackSearcher.start();
            } else {
                stop();
            }
        }

        private long remainingTime() {
            return broadcastDuration - (System.currentTimeMillis() - startTime);
        }

        public void stop() {
            broadcasting = false;
            closeTargets();
        }

        private void openTargets() {
            for (Broadcaster b : targets) {
                b.open();
            }
            startTime = System.currentTimeMillis();
        }

        private void closeTargets() {
            for (Broadcaster b : targets) {
                b.close();
            }
        }

        /**
         * Sends to the targets in order and returns at the first error, so a failure on the
         * multicast target skips the broadcast one for that round.
         */
        private ErrorInfo broadcastOnce() {
            for (Broadcaster b : targets) {
                ErrorInfo err = b.broadcast(payload);
                if (err.hasError()) {
                    Logger.e(TAG, "broadcast: " + err.text);
                    return err;
                }
            }
            return ErrorInfo.OK;
        }

    } // end of inner class BroadcastTask

    private PacketListener receiveHandler = new PacketListener() {
        @Override
        public void onReceived(DatagramPacket pack) {
            // getData returns the whole receive buffer, so only the first getLength() bytes are
            // decoded below.
            byte[] data = pack.getData();
            if(pack.getLength() == 0) {
                return;
            }

            String ip = pack.getAddress().getHostAddress();
            // The host is recorded before parsing, so later packets from an IP whose first reply
            // did not parse are also dropped until the next start().
            if (recordHost(ip)) {
                return;
            }
            Logger.d(TAG, "new IP: " + pack.getAddress() + " <- " + new String(data, 0, pack.getLength()));

            // Text is decoded with the platform default charset. A null result is not reported.
            final DeviceInfo info = DeviceInfo.parseDeviceInfo(ip, new String(data, 0, pack.getLength()));
            if (info != null) {
                // Listener callbacks run on the pool, so a slow listener does not hold up this
                // receive thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFoundDevice(info);
                    }
                });
            }

        }
    };

    private interface PacketListener {
        void onReceived(DatagramPacket pack);
    }

    private class SocketReceiver implements Runnable {
        private boolean running = true;
        private DatagramSocket socket;
        /**
         * Each receiver has one buffer, reused for every packet, and longer datagrams are cut to
         * 1024 bytes. Reuse holds because the handler is done with the bytes before the next
         * receive.
         */
        private byte[] buf = new byte[1024];
        private final PacketListener handler;

        public SocketReceiver(int port, PacketListener rcv) throws SocketException {
            // The socket is bound here, so a port already in use fails the constructor with
            // SocketException, which openSockets passes up.
            DatagramSocket sk = new DatagramSocket(port);
            sk.setReuseAddress(true);
            socket = sk;
            handler = rcv;
        }

        public void stop() {
            running = false;
            socket.close();
        }

        @Override
        public void run() {
            DatagramSocket s = socket;
            // stop() closes the socket, so a blocked receive throws. The exception is caught, and
            // the isClosed check then ends the loop.
            while (running && !s.isClosed()) {
                DatagramPacket pack = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(pack);
                    if (pack.getLength() == 0) {
                        continue;
                    }
                    if (handler != null) {
                        handler.onReceived(pack);
                    }

                } catch (SocketTimeoutException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            s.close();
        }
    } // end of SocketReceiver
}
