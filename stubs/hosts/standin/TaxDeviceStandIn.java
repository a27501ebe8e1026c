/*
 * A static block seeds the device record, the parameters, the enterprise details and one
 * 50-invoice group per type in both the device stock and the BSP stock, and later requests read
 * and change these same static collections. start binds a listener on the loopback and LAN
 * addresses, and each listener accepts on a daemon thread. Every socket goes to its own daemon
 * worker, which buffers input until the text ends in </business> and writes back what answer
 * returns. answer is synchronized, so concurrent connections and the relay take turns on the
 * shared state. It removes the checksum element, recomputes the HMAC over the remaining text, then
 * parses the XML and switches on the business id in handle, turning any runtime failure from
 * parsing or a missing field into an F0A3 reply. Replies are built as strings by tags, groups and
 * render, and each success carries returncode 0 around its fields.
 */
package standin;

import com.bralevex.tcbox.base.device.model.DeviceInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the tax device (a plain stand-in, not the maker's device), on 127.0.0.1 only. It
 * answers the app's XML requests ({@code <business id="..."><body><input>...}) on TCP 12363,
 * one request a connection, and through {@link #answer} for the HTTPS relay (YWXX in
 * {@link CloudService}). Each request must carry the checksum the app computes (HMAC-SHA1 of the
 * request under the device id, upper-case hex, before {@code </input>}); a wrong or missing one
 * is refused. It keeps what later requests read back: its numbers and passwords, parameters,
 * enterprise, invoice stock per
 * type, issued invoices, red-letter forms, goods codes, purchase applications, printer settings,
 * each type's reporting period (last month's, to report (TCSJCB), then clear (TCJKHC), which
 * opens this month's). BSP requests need the BSP's number and password.
 * It is not registered (TCCXSQ) and accepts no registration code (TCSZSQ).
 * Its own error codes: F0A1 checksum, F0A2 password, F0A3 not found, F0A4 not reported, F0A5
 * registration code refused, F414 no invoice left.
 */
public final class TaxDeviceStandIn {
    public static final int PORT = 12363;
    /** The device id (the box's id, which keys the checksum) and the numbers the device holds. */
    public static final String DEVICE_ID = BoxStandIn.DEVICE_ID;
    public static final String SKSBBH = "661900100001";
    public static final String NSRSBH = "91110108MA01STAND1";
    public static final String NSRMC = "北京示例商贸有限公司";
    public static final String[] TYPES = {"007", "025", "026", "004"};

    private static final Map<String, String> disk = new LinkedHashMap<>();
    private static final Map<String, String> params = new LinkedHashMap<>();
    private static final Map<String, String> enterprise = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> stock = new LinkedHashMap<>();
    private static final List<Map<String, String>> bspStock = new ArrayList<>();
    private static final List<Map<String, String>> netBatches = new ArrayList<>();
    private static final List<Map<String, Object>> invoices = new ArrayList<>();
    private static final List<Map<String, Object>> redForms = new ArrayList<>();
    private static final List<Map<String, String>> goods = new ArrayList<>();
    private static final List<Map<String, Object>> applications = new ArrayList<>();
    private static final List<Map<String, Object>> pendingSeen = new ArrayList<>();
    private static final Map<String, Map<String, String>> printer = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> periods = new LinkedHashMap<>();
    private static int serial = 1000;

    private TaxDeviceStandIn() {
    }

    static {
        put(disk, "sksbbh", SKSBBH, "sksbkl", "88888888", "zskl", "12345678", "bspbh", "669900100001",
                "bspkl", "88888888", "kpjh", "0", "swjgdm", "11101080000", "swjgmc", "国家税务总局北京市海淀区税务局",
                "cbfxsdzt", "0");
        put(params, "sjcbdz", "127.0.0.1", "sjcbdk", "7011", "sjcbhz", "/acceptFramework/UniAcceptService",
                "fpgg", "0001", "zdcbfx", "1");
        put(enterprise, "dz", "北京市海淀区示例路1号", "dh", "010-88886666", "yh", "示例银行海淀支行",
                "zh", "6222000011112222", "xhdwsjh", "13800000000");
        String[] codes = {"011001900111", "011001900211", "011001900311", "1100194130"};
        for (int i = 0; i < TYPES.length; i++) {
            List<Map<String, String>> groups = new ArrayList<>();
            groups.add(group(codes[i], "00000001", 50, "20190301", "张三"));
            stock.put(TYPES[i], groups);
            Map<String, String> bsp = group(codes[i], "00000051", 50, "20190301", "张三");
            bsp.put("fplxdm", TYPES[i]);
            bspStock.add(bsp);
        }
    }

    /** The device as the app keeps it in its settings: this machine's address and the device id. */
    public static DeviceInfo deviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.host = "127.0.0.1";
        info.id = DEVICE_ID;
        DeviceInfo.setDeviceModel(info);
        return info;
    }

    /**
     * Serves TCP 12363 on 127.0.0.1 and on the box's LAN address (remote devices reach
     * {@link #answer} through the cloud stand-in's YWXX relay).
     */
    static void start() throws IOException {
        listen("127.0.0.1");
        listen(BoxStandIn.LAN_HOST);
    }

    private static void listen(String host) throws IOException {
        final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName(host));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread w = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "tax-device-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
                if (buf.toString("UTF-8").trim().endsWith("</business>")) {
                    break;
                }
            }
            s.getOutputStream().write(answer(buf.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        } catch (IOException e) {
            // the app went away; nothing to answer
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers one request (the signed XML the app sends) with the device's reply XML. */
    public static synchronized String answer(String xml) {
        Matcher m = Pattern.compile("<checksum>([0-9A-F]*)</checksum>").matcher(xml);
        String id = attr(xml);
        if (!m.find() || !m.group(1).equals(hmac(DEVICE_ID, xml.substring(0, m.start()) + xml.substring(m.end())))) {
            return reply(id, "F0A1", "校验码错误", "");
        }
        try {
            return handle(id, parse(xml));
        } catch (RuntimeException e) {
            return reply(id, "F0A3", "请求参数错误: " + e, "");
        }
    }

    private static String handle(String id, Element in) {
        String type = text(in, "fplxdm");
        StringBuilder out = new StringBuilder();
        switch (id) {
            case "SKSBBH":
                tags(out, "sksbbh", disk.get("sksbbh"), "bspbh", disk.get("bspbh"), "qtxx", "");
                break;
            case "TCCSCX":
                if (params.get("sjcbdz").isEmpty()) return reply(id, "F403", "税控参数未设置", "");
                tags(out, "sksbbh", disk.get("sksbbh"), "sksbkl", disk.get("sksbkl"), "zskl", disk.get("zskl"));
                tags(out, params);
                break;
            case "TCCSSZ":
                if (!password(in, "sksbkl")) return refused(id);
                for (String k : params.keySet()) params.put(k, text(in, k));
                break;
            case "SKPXXCX":
                String typesAll = "";
                for (String t : TYPES) typesAll += t;
                tags(out, "sksbbh", disk.get("sksbbh"), "nsrsbh", NSRSBH, "nsrmc", NSRMC, "swjgdm", disk.get("swjgdm"),
                        "swjgmc", disk.get("swjgmc"), "fplxdm", typesAll, "dqsz", now("yyyyMMddHHmmss"),
                        "qysj", "20190301090000", "bbh", "1.0.0", "kpjh", disk.get("kpjh"), "qylx", "0",
                        "blxx", "", "qtkzxx", "");
                break;
            case "TCQYXXCX":
                tags(out, enterprise);
                break;
            case "TCQYXXSZ":
                for (String k : enterprise.keySet()) enterprise.put(k, text(in, k));
                break;
            case "TCCXSQ":
                // Not registered: no code was ever set (TCSZSQ takes none).
                tags(out, "sqmzt", "0", "productname", "CT2", "hostname", DEVICE_ID, "sn", "00:11:22:33:44:55",
                        "uuid", hmac(DEVICE_ID, "uuid").substring(0, 32), "licdate", "");
                break;
            case "TCSZSQ":
                // It has no key to check a registration code against, so it accepts none.
                return reply(id, "F0A5", "注册码无效，设备未注册", "");
            case "SQSLCX":
                out.append("<sqslxx>");
                for (String sl : new String[]{"0.03", "0.06", "0.09", "0.13"}) out.append("<group><sl>").append(sl).append("</sl></group>");
                out.append("</sqslxx>");
                break;
            case "JKSJCX": {
                Map<String, String> p = period(type);
                tags(out, "fplxdm", type, "kpjzsj", "20991231", "bsqsrq", p.get("bsqsrq"), "bszzrq", p.get("bszzrq"),
                        "zxbsrq", p.get("zxbsrq"), "dzkpxe", "99999999.99", "lxzsljje", "999999999.99", "syrl", "0",
                        "lxkpsc", "720", "scjzrq", "15", "lxkzxx", "", "zdyxx", "");
                break;
            }
            case "TCDQFPXX":
            case "GPXXCX": {
                Map<String, String> g = current(type);
                if (g == null && id.equals("TCDQFPXX")) return reply(id, "F414", "无可用发票", "");
                tags(out, "fplxdm", type, "dqfpdm", g == null ? "" : g.get("fpdm"), "dqfphm", g == null ? "" : number(g),
                        "dqsz", now("yyyyMMddHHmmss"), "zsyfs", String.valueOf(left(type)));
                if (id.equals("GPXXCX")) groups(out, "fpdxx", stockOf(type));
                break;
            }
            case "BSPFPCX": {
                if (!bsp(in)) return refused(id);
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> g : bspStock) if (g.get("fplxdm").equals(type)) list.add(g);
                groups(out, "fpdxx", list);
                break;
            }
            case "BSPFPFF":
            case "BSPFPSH": {
                if (!bsp(in)) return refused(id);
                boolean toDevice = id.equals("BSPFPFF");
                int fs = Integer.parseInt(text(in, "fpfs"));
                List<Map<String, String>> from = toDevice ? bspStock : stockOf(type);
                Map<String, String> g = find(from, text(in, "fpdm"), text(in, "qshm"));
                if (g == null || Integer.parseInt(g.get("syfs")) < fs) return reply(id, "F0A3", "发票段不存在", "");
                Map<String, String> moved = take(g, fs);
                if (toDevice) {
                    stockOf(type).add(moved);
                } else {
                    moved.put("fplxdm", type);
                    bspStock.add(moved);
                }
                break;
            }
            case "gpxx_cx":
                for (Map<String, String> b : netBatches) {
                    if (!b.get("fplx_dm").equals(type)) continue;
                    out.append("<group>");
                    tags(out, b);
                    out.append("</group>");
                }
                break;
            case "TCWSGP": {
                Map<String, String> batch = null;
                for (Map<String, String> b : netBatches) if (b.get("fpdm").equals(text(in, "fpdm")) && b.get("fphm_q").equals(text(in, "fpqshm")) && b.get("gpzt").equals("0")) batch = b;
                int zfs = Integer.parseInt(text(in, "zfs")), fs = batch == null ? 0 : Integer.parseInt(batch.get("fs"));
                if (batch == null || zfs <= 0 || zfs > fs) return reply(id, "F0A3", "无可下载的发票", "");
                stockOf(type).add(group(batch.get("fpdm"), batch.get("fphm_q"), zfs, now("yyyyMMdd"), "网上领票"));
                // What is left of the batch waits for a later distribution.
                if (zfs == fs) batch.put("gpzt", "2");
                else put(batch, "fphm_q", String.format("%08d", Integer.parseInt(batch.get("fphm_q")) + zfs), "fs", String.valueOf(fs - zfs));
                break;
            }
            case "FPKJ":
                return issue(id, in, type);
            case "FPCX":
                groupsOf(out, "fpxx", select(type, text(in, "cxfs"), text(in, "cxtj")));
                break;
            case "FPZF":
                return voidInvoice(id, in, type);
            case "TCFPBD":
                if (findInvoice(text(in, "fpdm"), text(in, "fphm")) == null) return reply(id, "F0A3", "发票不存在", "");
                break;
            case "TCHZFPJY": {
                Map<String, Object> orig = findInvoice(text(in, "yfpdm"), text(in, "yfphm"));
                BigDecimal left = orig == null ? null : amount(orig.get("hjje")).abs();
                if (orig != null) {
                    for (Map<String, Object> inv : invoices) {
                        if (orig.get("fpdm").equals(inv.get("yfpdm")) && orig.get("fphm").equals(inv.get("yfphm"))) left = left.subtract(amount(inv.get("hjje")).abs());
                    }
                }
                tags(out, "fplxdm", type, "hzje", left == null ? "-0.00" : left.toPlainString());
                break;
            }
            case "TCHZXXBSC": {
                Map<String, Object> form = fields(in);
                form.put("xxbbh", "1101" + now("yyMMdd") + (++serial));
                form.put("xxbztdm", "TZD0000");
                form.put("xxbztms", "审核通过");
                redForms.add(form);
                render(out, form);
                break;
            }
            case "TCHZXXBXZ":
                tags(out, "allcount", String.valueOf(redForms.size()));
                groupsOf(out, "hzxxbxl", redForms);
                break;
            case "TCWSCFPCX": {
                int n = 0;
                for (Map<String, Object> inv : invoices) if (type.equals(inv.get("fplxdm")) && "0".equals(inv.get("scbz"))) n++;
                tags(out, "wscfpsl", String.valueOf(n));
                break;
            }
            case "TCSDFPSC":
                for (Map<String, Object> inv : invoices) if (type.equals(inv.get("fplxdm"))) inv.put("scbz", "1");
                break;
            case "TJXXCX":
            case "TCFPHZXX":
                return statistics(id, in, type);
            case "TCCBZTSZ":
                disk.put("cbfxsdzt", text(in, "cbfxsdzt"));
                break;
            case "TCCBZTHD":
                tags(out, "cbfxsdzt", disk.get("cbfxsdzt"));
                break;
            case "KLBG":
                if (!text(in, "ykl").equals(disk.get("sksbkl"))) return refused(id);
                disk.put("sksbkl", text(in, "xkl"));
                break;
            case "BGZSKL":
                if (!text(in, "yzskl").equals(disk.get("zskl"))) return refused(id);
                disk.put("zskl", text(in, "xzskl"));
                break;
            case "TCSBWLZT":
                tags(out, "mac", "00:11:22:33:44:55", "wlanip", "127.0.0.1", "wlanzt", "1", "ethnip", "127.0.0.1",
                        "ethnzt", "1", "ptljzt", "1", "mqttljzt", "1");
                break;
            case "TCSLZBXXCX":
                out.append("<sjrxx><group>");
                tags(out, "sjrmc", "张三", "sjdz", enterprise.get("dz"), "sjryddh", enterprise.get("xhdwsjh"), "sjrgddh",
                        enterprise.get("dh"), "yb", "100080", "mrdz", "1", "bzxx", "", "by1", "", "by2", "");
                out.append("</group></sjrxx><pzhdxx>");
                for (String t : TYPES) {
                    if (!t.equals(type)) continue;
                    out.append("<group>");
                    tags(out, "fpzldm", t, "fpzlmc", t, "fplxdm", t, "mcfpxe", "10000", "myfpxe", "250", "zgcpl", "250");
                    out.append("</group>");
                }
                out.append("</pzhdxx>");
                break;
            case "TCJBRCX":
                out.append("<jbrxx><group>");
                tags(out, "jbrxm", "张三", "zjlx", "201", "zjhm", "110108199001010011", "bz", "", "sjrxm", "张三",
                        "sjdz", enterprise.get("dz"), "sjyb", "100080", "sjryddh", enterprise.get("xhdwsjh"), "sjrgddh", enterprise.get("dh"));
                out.append("</group></jbrxx>");
                break;
            case "TCFPWSSL": {
                Map<String, Object> a = new LinkedHashMap<>();
                String slxh = "SL" + (++serial);
                Map<String, String> batch = new LinkedHashMap<>();
                put(batch, "fpdm", "0110019" + (++serial), "qshm", "00000001", "zzhm", String.format("%08d", Integer.parseInt(text(in, "slsl"))),
                        "fs", text(in, "slsl"), "sfqr", "0");
                put(a, "fplxdm", type, "fpzldm", text(in, "fpzldm"), "slxh", slxh, "slsl", text(in, "slsl"),
                        "slsj", text(in, "slsj"), "clsj", now("yyyyMMddHHmmss"), "clzt", "0", "clxx", "受理中", "ysqbh", "",
                        "jgqrbz", "N", "sljgmx", batch);
                applications.add(a);
                tags(out, "time", (String) a.get("clsj"), "slxh", slxh);
                break;
            }
            case "TCFPSLZTCX":
                out.append("<slxx>");
                for (Map<String, Object> a : applications) {
                    String day = ((String) a.get("slsj")).substring(0, 8);
                    if (!type.equals(a.get("fplxdm")) || in.getElementsByTagName("slqssj").getLength() > 0
                            && (day.compareTo(text(in, "slqssj")) < 0 || day.compareTo(text(in, "sljzsj")) > 0)) continue;
                    // The tax office has handled an application by the query after one that saw it pending.
                    if (pendingSeen.remove(a)) put(a, "clzt", "1", "clxx", "受理成功", "clsj", now("yyyyMMddHHmmss"));
                    else if ("0".equals(a.get("clzt"))) pendingSeen.add(a);
                    out.append("<slxx>");
                    render(out, a);
                    out.append("</slxx>");
                }
                out.append("</slxx>");
                break;
            case "TCZZPJSQR":
                for (Map<String, Object> a : applications) {
                    if (!a.get("slxh").equals(text(in, "slxh"))) continue;
                    @SuppressWarnings("unchecked") Map<String, String> b = (Map<String, String>) a.get("sljgmx");
                    a.put("jgqrbz", "Y");
                    b.put("sfqr", "1");
                    Map<String, String> nb = new LinkedHashMap<>();
                    put(nb, "fplx_dm", type, "fpdm", b.get("fpdm"), "fphm_q", b.get("qshm"), "fphm_z", b.get("zzhm"), "fs", b.get("fs"), "gpzt", "0");
                    netBatches.add(nb);
                }
                break;
            case "TCFPCXSL": {
                // Withdraws an application the tax office has not handled yet.
                Map<String, Object> w = null;
                for (Map<String, Object> a : applications) if (a.get("slxh").equals(text(in, "slxh")) && "0".equals(a.get("clzt"))) w = a;
                if (w == null) return reply(id, "F0A3", "申领不存在或已处理，不能撤销", "");
                applications.remove(w);
                pendingSeen.remove(w);
                tags(out, "cljg", "1");
                break;
            }
            case "TCZXBMSZ": {
                Map<String, String> g = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : fields(in).entrySet()) if (e.getValue() instanceof String) g.put(e.getKey(), (String) e.getValue());
                Map<String, String> old = null;
                for (Map<String, String> x : goods) if (x.get("bm").equals(g.get("bm"))) old = x;
                if ("2".equals(g.get("czlx"))) {
                    if (old == null) return reply(id, "F0A3", "商品编码不存在", "");
                    old.putAll(g);
                } else {
                    g.put("bm", g.get("pid") + String.format("%02d", goods.size() + 1));
                    goods.add(g);
                }
                tags(out, "bm", g.get("bm"));
                break;
            }
            case "TCZXBMTB":
                out.append("<yfbmxm>");
                for (Map<String, String> g : goods) {
                    out.append("<group>");
                    tags(out, g);
                    out.append("</group>");
                }
                out.append("</yfbmxm>");
                break;
            case "TCZXBMSC":
            case "TCSPBMMRZ": {
                boolean found = false;
                for (Map<String, String> g : goods) found |= g.get("bm").equals(text(in, "bm")) || g.get("bm").equals(text(in, "pid"));
                if (!found) return reply(id, "F0A3", "商品编码不存在", "");
                if (id.equals("TCZXBMSC")) {
                    for (java.util.Iterator<Map<String, String>> it = goods.iterator(); it.hasNext(); ) {
                        Map<String, String> g = it.next();
                        if (g.get("bm").equals(text(in, "bm")) || g.get("bm").equals(text(in, "pid"))) it.remove();
                    }
                }
                break;
            }
            case "TCDYSZ": {
                Map<String, String> p = new LinkedHashMap<>();
                put(p, "type", text(in, "type"), "model", "80", "left", text(in, "left"), "top", text(in, "top"), "jzcs", text(in, "jzcs"));
                printer.put(text(in, "type"), p);
                break;
            }
            case "TCDYSZCX": {
                Map<String, String> p = printer.get(text(in, "type"));
                if (p == null) put(p = new LinkedHashMap<>(), "type", text(in, "type"), "model", "80", "left", "0", "top", "0", "jzcs", "0");
                tags(out, p);
                break;
            }
            case "TCSFYZ":
                tags(out, "token", hmac(DEVICE_ID, text(in, "user") + text(in, "logintime")));
                break;
            case "TCCSJDZT":
            case "TCZXSZJZ":
                if (!text(in, "zskl").equals(disk.get("zskl"))) return refused(id);
                // The clock is set once a day; a second calibration that day is not needed (F353).
                if (id.equals("TCZXSZJZ") && now("yyyyMMdd").equals(disk.put("szjz", now("yyyyMMdd")))) {
                    return reply(id, "F353", "时钟无需校准", "");
                }
                break;
            case "TCSJCB":
            case "TCJKHC": {
                // Reported through the BSP when its number is sent, else online.
                if (!text(in, "bspbh").isEmpty() && !bsp(in)) return refused(id);
                Map<String, String> p = period(type);
                if (id.equals("TCSJCB")) {
                    p.put("zxbsrq", p.get("bszzrq"));
                } else if (p.get("zxbsrq").compareTo(p.get("bszzrq")) < 0) {
                    return reply(id, "F0A4", "本期未抄报，不能清卡", "");
                } else {
                    p.putAll(month(0));
                }
                break;
            }
            case "TCCSQK":
                if (!text(in, "sksbbh").equals(disk.get("sksbbh"))) return reply(id, "F0A3", "税控设备编号不符", "");
                for (String k : params.keySet()) params.put(k, "");
                break;
            case "TCCZWEBMY":
            case "TCBSPGP":
            case "TCDYCSY":
            case "SPBM":
                break;
            default:
                return reply(id, "F0A3", "不支持的业务: " + id, "");
        }
        return reply(id, "0", "成功", out.toString());
    }

    private static String issue(String id, Element in, String type) {
        Map<String, String> g = current(type);
        if (g == null) return reply(id, "F414", "无可用发票", "");
        Map<String, Object> inv = fields(in);
        String fphm = number(g);
        g.put("syfs", String.valueOf(Integer.parseInt(g.get("syfs")) - 1));
        Date now = new Date();
        String skm = hmac(SKSBBH, g.get("fpdm") + fphm + inv.get("jshj")).substring(0, 20);
        inv.put("fpdm", g.get("fpdm"));
        inv.put("fphm", fphm);
        inv.put("fpzt", "1".equals(inv.get("kplx")) ? "1" : "0");
        inv.put("scbz", "0");
        inv.put("kprq", new SimpleDateFormat("yyyyMMdd").format(now));
        inv.put("kpsj", new SimpleDateFormat("HHmmss").format(now));
        inv.put("skm", skm);
        inv.put("qmz", hmac(DEVICE_ID, skm));
        inv.put("sksbbh", SKSBBH);
        invoices.add(inv);
        StringBuilder out = new StringBuilder();
        tags(out, "fplxdm", type, "fpdm", g.get("fpdm"), "fphm", fphm, "kprq", (String) inv.get("kprq"), "skm", skm,
                "qmz", (String) inv.get("qmz"));
        return reply(id, "0", "成功", out.toString());
    }

    private static String voidInvoice(String id, Element in, String type) {
        if (type.isEmpty()) type = "025";
        Map<String, Object> inv;
        if ("0".equals(text(in, "zflx"))) {
            Map<String, String> g = current(type);
            if (g == null) return reply(id, "F414", "无可用发票", "");
            inv = new LinkedHashMap<>();
            put(inv, "fplxdm", type, "fpdm", g.get("fpdm"), "fphm", number(g), "fpzt", "2", "scbz", "0", "hjje", "0.00",
                    "hjse", "0.00", "jshj", "0.00", "kprq", now("yyyyMMdd"));
            g.put("syfs", String.valueOf(Integer.parseInt(g.get("syfs")) - 1));
            invoices.add(inv);
        } else {
            inv = findInvoice(text(in, "fpdm"), text(in, "fphm"));
            if (inv == null || Integer.parseInt((String) inv.get("fpzt")) > 1) return reply(id, "F0A3", "发票不存在或已作废", "");
            inv.put("fpzt", "1".equals(inv.get("fpzt")) ? "4" : "3");
        }
        inv.put("zfrq", now("yyyyMMddHHmmss"));
        inv.put("zfr", text(in, "zfr"));
        return reply(id, "0", "成功", "");
    }

    /**
     * TJXXCX counts every invoice of the type; TCFPHZXX one month (tjnd, ssyf), with the stock at
     * that month's end and the amounts per tax rate of the invoices' lines.
     */
    @SuppressWarnings("unchecked")
    private static String statistics(String id, Element in, String type) {
        String month = id.equals("TCFPHZXX") ? String.format("%s%02d", text(in, "tjnd"), Integer.parseInt(text(in, "ssyf"))) : "";
        int zs = 0, fs = 0, zf = 0, ff = 0, later = 0, bought = 0;
        BigDecimal zsje = BigDecimal.ZERO, zsse = BigDecimal.ZERO, fsje = BigDecimal.ZERO, fsse = BigDecimal.ZERO;
        BigDecimal zfje = BigDecimal.ZERO, zfse = BigDecimal.ZERO, ffje = BigDecimal.ZERO, ffse = BigDecimal.ZERO;
        Map<String, Map<String, BigDecimal[]>> rates = new LinkedHashMap<>();
        for (String list : new String[]{"xxzf", "xxzs", "xxff", "xxfs", "sjxs"}) rates.put(list, new LinkedHashMap<String, BigDecimal[]>());
        for (Map<String, Object> inv : invoices) {
            if (!type.equals(inv.get("fplxdm"))) continue;
            String kprq = (String) inv.get("kprq");
            if (!kprq.startsWith(month)) {
                if (kprq.compareTo(month) > 0) later++;
                continue;
            }
            BigDecimal je = amount(inv.get("hjje")), se = amount(inv.get("hjse"));
            String list;
            switch ((String) inv.get("fpzt")) {
                case "0": zs++; zsje = zsje.add(je); zsse = zsse.add(se); list = "xxzs"; break;
                case "1": fs++; fsje = fsje.add(je); fsse = fsse.add(se); list = "xxfs"; break;
                case "4": ff++; ffje = ffje.add(je); ffse = ffse.add(se); list = "xxff"; break;
                default: zf++; zfje = zfje.add(je); zfse = zfse.add(se); list = "xxzf"; break;
            }
            Object lines = inv.containsKey("qdxm") ? inv.get("qdxm") : inv.containsKey("fyxm") ? inv.get("fyxm") : inv.get("sfxm");
            if (!(lines instanceof List)) continue;
            for (Map<String, String> line : (List<Map<String, String>>) lines) {
                String sl = line.containsKey("zsl") ? line.get("zsl") : line.get("sl");
                for (String to : list.equals("xxzs") || list.equals("xxfs") ? new String[]{list, "sjxs"} : new String[]{list}) {
                    BigDecimal[] sum = rates.get(to).get(sl);
                    if (sum == null) rates.get(to).put(sl, sum = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    sum[0] = sum[0].add(amount(line.get("je")));
                    sum[1] = sum[1].add(amount(line.get("se")));
                }
            }
        }
        if (!month.isEmpty()) {
            for (Map<String, String> g : stockOf(type)) {
                if (g.get("lgrq").startsWith(month)) bought += Integer.parseInt(g.get("fpfs"));
                else if (g.get("lgrq").compareTo(month) > 0) later -= Integer.parseInt(g.get("fpfs"));
            }
        }
        int left = left(type) + later;
        int used = zs + fs + zf + ff;
        StringBuilder out = new StringBuilder();
        StringBuilder counts = new StringBuilder();
        tags(counts, "qckcfs", String.valueOf(left + used - bought), "lgfpfs", String.valueOf(bought), "thfpfs", "0", "zsfpfs", String.valueOf(zs),
                "zffpfs", String.valueOf(zf), "fsfpfs", String.valueOf(fs), "fffpfs", String.valueOf(ff), "kffpfs", "0",
                "qmkcfs", String.valueOf(left), "zsfpljje", zsje.toPlainString(), "zsfpljse", zsse.toPlainString(),
                "zffpljje", zfje.toPlainString(), "zffpljse", zfse.toPlainString(), "fsfpljje", fsje.toPlainString(),
                "fsfpljse", fsse.toPlainString(), "fffpljje", ffje.toPlainString(), "fffpljse", ffse.toPlainString());
        if (id.equals("TJXXCX")) {
            out.append("<tjxx><group>");
            tags(out, "qsrq", text(in, "qsrq"), "jzrq", text(in, "zzrq"));
            out.append(counts).append("</group></tjxx>");
        } else {
            tags(out, "zbrq", now("yyyyMMddHHmmss"), "ssyf", text(in, "ssyf"), "xhdwsbh", NSRSBH, "xhdwmc", NSRMC,
                    "xhdwdzdh", enterprise.get("dz") + " " + enterprise.get("dh"), "fplxdm", type,
                    "sjxsje", zsje.add(fsje).toPlainString(), "sjxsse", zsse.add(fsse).toPlainString());
            out.append(counts);
            for (Map.Entry<String, Map<String, BigDecimal[]>> list : rates.entrySet()) {
                out.append('<').append(list.getKey()).append('>');
                for (Map.Entry<String, BigDecimal[]> rate : list.getValue().entrySet()) {
                    out.append("<group>");
                    tags(out, "sl", rate.getKey(), "hjje", rate.getValue()[0].toPlainString(), "hjse", rate.getValue()[1].toPlainString());
                    out.append("</group>");
                }
                out.append("</").append(list.getKey()).append('>');
            }
        }
        return reply(id, "0", "成功", out.toString());
    }

    // ---- invoices and stock

    private static List<Map<String, String>> stockOf(String type) {
        List<Map<String, String>> list = stock.get(type);
        if (list == null) stock.put(type, list = new ArrayList<>());
        return list;
    }

    private static Map<String, String> current(String type) {
        for (Map<String, String> g : stockOf(type)) if (Integer.parseInt(g.get("syfs")) > 0) return g;
        return null;
    }

    private static int left(String type) {
        int n = 0;
        for (Map<String, String> g : stockOf(type)) n += Integer.parseInt(g.get("syfs"));
        return n;
    }

    /** The next number of a group: the first number plus those already used. */
    private static String number(Map<String, String> g) {
        return String.format("%08d", Integer.parseInt(g.get("qshm")) + Integer.parseInt(g.get("fpfs")) - Integer.parseInt(g.get("syfs")));
    }

    private static Map<String, String> group(String fpdm, String qshm, int fs, String lgrq, String lgry) {
        Map<String, String> g = new LinkedHashMap<>();
        put(g, "fpdm", fpdm, "qshm", qshm, "zzhm", String.format("%08d", Integer.parseInt(qshm) + fs - 1),
                "fpfs", String.valueOf(fs), "syfs", String.valueOf(fs), "lgrq", lgrq, "lgry", lgry);
        return g;
    }

    /** The group of that code starting at, or next issuing, that number. */
    private static Map<String, String> find(List<Map<String, String>> list, String fpdm, String qshm) {
        for (Map<String, String> g : list) if (g.get("fpdm").equals(fpdm) && (g.get("qshm").equals(qshm) || number(g).equals(qshm))) return g;
        return null;
    }

    /** A type's reporting period (bsqsrq, bszzrq) and latest report date (zxbsrq): at first last month's, unreported. */
    private static Map<String, String> period(String type) {
        Map<String, String> p = periods.get(type);
        if (p == null) {
            periods.put(type, p = month(-1));
            p.put("zxbsrq", p.get("bsqsrq"));
        }
        return p;
    }

    /** The first and last day (bsqsrq, bszzrq) of a month, counted from this one. */
    private static Map<String, String> month(int offset) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.MONTH, offset);
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Map<String, String> p = new LinkedHashMap<>();
        p.put("bsqsrq", f.format(c.getTime()));
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        p.put("bszzrq", f.format(c.getTime()));
        return p;
    }

    /** Splits the first fs unused invoices off a group into a new group; the old group counts them as used. */
    private static Map<String, String> take(Map<String, String> g, int fs) {
        Map<String, String> moved = group(g.get("fpdm"), number(g), fs, now("yyyyMMdd"), g.get("lgry"));
        g.put("syfs", String.valueOf(Integer.parseInt(g.get("syfs")) - fs));
        return moved;
    }

    private static Map<String, Object> findInvoice(String fpdm, String fphm) {
        for (Map<String, Object> inv : invoices) if (inv.get("fpdm").equals(fpdm) && inv.get("fphm").equals(fphm)) return inv;
        return null;
    }

    /** FPCX: cxfs 0 is code + first + last number, 1 is two yyyyMMdd dates, 4 is all of the type. */
    private static List<Map<String, Object>> select(String type, String cxfs, String cxtj) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> inv : invoices) {
            if (!type.equals(inv.get("fplxdm"))) continue;
            String fpdm = (String) inv.get("fpdm"), fphm = (String) inv.get("fphm"), kprq = (String) inv.get("kprq");
            boolean in = cxfs.equals("4")
                    || cxfs.equals("0") && cxtj.length() > 16 && cxtj.substring(0, cxtj.length() - 16).equals(fpdm)
                    && fphm.compareTo(cxtj.substring(cxtj.length() - 16, cxtj.length() - 8)) >= 0
                    && fphm.compareTo(cxtj.substring(cxtj.length() - 8)) <= 0
                    || cxfs.equals("1") && cxtj.length() == 16 && kprq.compareTo(cxtj.substring(0, 8)) >= 0
                    && kprq.compareTo(cxtj.substring(8)) <= 0;
            if (in) list.add(inv);
        }
        return list;
    }

    // ---- XML

    /** The request's fields: each text child of input, and each goods list (sent as escaped XML) as a list. */
    private static Map<String, Object> fields(Element root) {
        Map<String, Object> map = new LinkedHashMap<>();
        Element input = (Element) root.getElementsByTagName("input").item(0);
        for (Node n = input.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || n.getNodeName().equals("checksum")) continue;
            String text = n.getTextContent();
            if (text.trim().startsWith("<")) {
                map.put(n.getNodeName(), items("<r>" + text + "</r>"));
            } else {
                map.put(n.getNodeName(), text);
            }
        }
        return map;
    }

    /** The groups of a goods list; the app escapes each group's fields once more, so those are read again. */
    private static List<Map<String, String>> items(String xml) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Node group = parse(xml).getFirstChild(); group != null; group = group.getNextSibling()) {
            Node fields = group.getTextContent().trim().startsWith("<") ? parse("<r>" + group.getTextContent() + "</r>") : group;
            Map<String, String> item = new LinkedHashMap<>();
            for (Node n = fields.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) item.put(n.getNodeName(), n.getTextContent());
            }
            list.add(item);
        }
        return list;
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String text(Element root, String tag) {
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static boolean password(Element in, String tag) {
        return text(in, tag).equals(disk.get(tag));
    }

    private static boolean bsp(Element in) {
        return text(in, "bspbh").equals(disk.get("bspbh")) && password(in, "bspkl");
    }

    private static String refused(String id) {
        return reply(id, "F0A2", "口令错误", "");
    }

    private static String attr(String xml) {
        Matcher m = Pattern.compile("<business[^>]*\\sid=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String reply(String id, String code, String msg, String fields) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><business id=\"" + id + "\"><body><output><returncode>" + code
                + "</returncode><returnmsg>" + escape(msg) + "</returnmsg>" + fields + "</output></body></business>";
    }

    private static void tags(StringBuilder out, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            out.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
    }

    private static void tags(StringBuilder out, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) tags(out, e.getKey(), e.getValue());
    }

    private static void groups(StringBuilder out, String list, List<Map<String, String>> groups) {
        out.append('<').append(list).append('>');
        for (Map<String, String> g : groups) {
            out.append("<group>");
            tags(out, g);
            out.append("</group>");
        }
        out.append("</").append(list).append('>');
    }

    private static void groupsOf(StringBuilder out, String list, List<Map<String, Object>> records) {
        out.append('<').append(list).append('>');
        for (Map<String, Object> r : records) {
            out.append("<group>");
            render(out, r);
            out.append("</group>");
        }
        out.append("</").append(list).append('>');
    }

    /** A record's fields as elements; goods lists become nested groups. */
    @SuppressWarnings("unchecked")
    private static void render(StringBuilder out, Map<String, Object> record) {
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (e.getValue() instanceof List) {
                groups(out, e.getKey(), (List<Map<String, String>>) e.getValue());
            } else if (e.getValue() instanceof Map) {
                groups(out, e.getKey(), java.util.Collections.singletonList((Map<String, String>) e.getValue()));
            } else {
                tags(out, e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    private static <V> void put(Map<String, V> map, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], (V) pairs[i + 1]);
    }

    private static BigDecimal amount(Object v) {
        return v == null || v.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The checksum as the app computes it: HMAC-SHA1 of the text under the key, upper-case hex. */
    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
