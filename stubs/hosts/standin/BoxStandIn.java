package standin;

import com.alibaba.fastjson.JSON;
import com.bralevex.tcbox.base.device.DeviceSearchManager;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.flashdrawer.device.diagnose.flow.DeviceDiagnoseUseCase;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the box device (a plain stand-in, not the maker's firmware), on 127.0.0.1 (and
 * its TCP ports on {@link #LAN_HOST} too, for the LAN scan). It answers discovery ("BWDR" on UDP
 * 42674) with the datagram the app reads, sent to the asker's port 42675, and the JSON commands
 * {"d","f","p"} on TCP 34587 (command) and 34590 (monitor), replying one JSON object ending in '}'
 * and closing. It keeps what the app sets: the network settings, and the firmware state (check,
 * download, verify, install of the version its update server offers).
 */
public final class BoxStandIn {
    public static final String DEVICE_ID = "A20012345678901";
    /** The box's second address, inside the range the LAN scan probes (127.0.0.10-254). */
    public static final String LAN_HOST = "127.0.0.10";
    /** The version the stand-in's update server offers. */
    public static volatile String offeredVersion = "1.9.0";

    private static final String HOST = "127.0.0.1";
    private static JSONObject network = defaultNetwork();
    private static String currentVersion = "1.8.2";
    private static String newVersion = "";
    /** OTA steps still to report, one per status query; the last one stays. */
    private static int[][] otaSteps = {{0, 0, 0}};
    private static int otaStep;

    private BoxStandIn() {
    }

    /**
     * Starts the box and points discovery, the phone's own network (address, gateway, DNS, so the
     * LAN scan) and the diagnosis's outside host at this machine.
     */
    static void start() throws IOException {
        DeviceSearchManager.discoveryGroup = HOST;
        DeviceSearchManager.discoveryBroadcast = HOST;
        NetworkUtils.getInstance().setLocalHost(HOST);
        DeviceDiagnoseUseCase.outsideHost = HOST;
        for (String host : new String[]{HOST, LAN_HOST}) {
            serve(host, 34587);
            serve(host, 34590);
        }
        final DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(HOST, 42674));
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        if (!"BWDR".equals(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII))) {
                            continue;
                        }
                        byte[] reply = ("TYPE:BWDR,DEVID:" + DEVICE_ID + ",SYSVERSION:v" + version()
                                + ",TECH:BROADCAST").getBytes(StandardCharsets.US_ASCII);
                        udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), 42675));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    public static synchronized String version() {
        return currentVersion;
    }

    private static void serve(String host, int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                answer(s);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private static void answer(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            JSONObject request = null;
            int n;
            while (request == null && (n = in.read(b)) > 0) {
                buf.write(b, 0, n);
                try {
                    request = JSON.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                } catch (RuntimeException incomplete) {
                    request = null;
                }
            }
            if (request != null) {
                JSONObject p = request.getJSONObject("p");
                JSONObject reply = handle(request.getIntValue("d"), request.getIntValue("f"),
                        p == null ? new JSONObject() : p);
                s.getOutputStream().write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            }
        } catch (IOException ignored) {
            // the app went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    static synchronized JSONObject handle(int d, int f, JSONObject p) {
        JSONObject r = new JSONObject();
        switch (d * 100 + f) {
            case 101: return ok(network);
            case 102:
                network = new JSONObject();
                network.put("type", p.getIntValue("type"));
                network.put("ap", p.getJSONObject("ap"));
                network.put("ip", liveIp(p.getJSONObject("ip")));
                return ok(null);
            case 103:
                network = new JSONObject();
                network.put("type", 2);
                network.put("ip", liveIp(p.getJSONObject("ip")));
                return ok(null);
            case 112: return testHostPort(p);
            case 201:
                r.put("cv", currentVersion);
                r.put("nv", newVersion);
                r.put("nd", newVersion.isEmpty() ? "" : "版本 " + newVersion + " 更新说明");
                r.put("lv", 1);
                return ok(r);
            case 202:
                steps(new int[][]{{16, 0, 0}, {16, 50, 0}, {31, 100, 0}});
                newVersion = compare(offeredVersion, currentVersion) > 0 ? offeredVersion : "";
                return ok(null);
            case 203:
                if (p.getIntValue("a") == 0) {
                    if (newVersion.isEmpty()) return error(1, "没有新版本");
                    steps(new int[][]{{32, 0, 0}, {34, 50, 0}, {47, 100, 0}, {50, 0, 0}, {63, 100, 0}});
                    return ok(status());
                }
                if (otaSteps[otaStep][0] != 63 || otaStep != otaSteps.length - 1) return error(1, "升级包未就绪");
                currentVersion = newVersion;
                newVersion = "";
                steps(new int[][]{{0, 0, 0}});
                r.put("a", 80);
                r.put("d", 0);
                r.put("e", 0);
                return ok(r);
            case 204:
                r = status();
                if (otaStep < otaSteps.length - 1) otaStep++;
                return ok(r);
            case 501:
                r.put("id", DEVICE_ID);
                r.put("ver", "v" + currentVersion);
                r.put("type", 1);
                return ok(r);
            default:
                return error(22, "不支持的命令");
        }
    }

    private static JSONObject testHostPort(JSONObject p) {
        String host = p.getString("host");
        // Stays on this machine: any host that is not a loopback address counts as unresolved.
        try {
            InetAddress address = InetAddress.getByName(host);
            if (!address.isLoopbackAddress()) return error(200, "");
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address, p.getIntValue("port")), p.getIntValue("timeout") * 1000);
            socket.close();
            return ok(null);
        } catch (IOException e) {
            return error(110, "");
        }
    }

    private static void steps(int[][] steps) {
        otaSteps = steps;
        otaStep = 0;
    }

    private static JSONObject status() {
        JSONObject r = new JSONObject();
        r.put("a", otaSteps[otaStep][0]);
        r.put("d", otaSteps[otaStep][1]);
        r.put("e", otaSteps[otaStep][2]);
        return r;
    }

    /** A DHCP setting reads back with the address the box has, as a real box reports it. */
    private static JSONObject liveIp(JSONObject ip) {
        if (ip == null || ip.containsKey("addr")) return ip;
        JSONObject live = defaultNetwork().getJSONObject("ip");
        live.put("assign", ip.getIntValue("assign"));
        return live;
    }

    private static JSONObject defaultNetwork() {
        JSONObject ip = new JSONObject();
        ip.put("assign", 0);
        ip.put("addr", HOST);
        ip.put("mask", 8);
        ip.put("gw", HOST);
        ip.put("dns1", HOST);
        ip.put("dns2", "");
        ip.put("mac", "00:11:22:33:44:55");
        JSONObject n = new JSONObject();
        n.put("type", 2);
        n.put("ip", ip);
        return n;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static JSONObject ok(JSONObject r) {
        JSONObject o = error(0, "");
        if (r != null) o.put("r", r);
        return o;
    }

    private static JSONObject error(int c, String m) {
        JSONObject o = new JSONObject(true);
        o.put("c", c);
        o.put("m", m);
        return o;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "box-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
