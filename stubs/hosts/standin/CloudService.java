package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.bralevex.tcbox.flashdrawer.base.AppConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the "YunPiao" cloud service (a host program), on the shared HTTPS server at
 * /dataTransmission and /openNozzle. Requests and replies are Base64 of XML, as YunPiaoClient,
 * HttpTaxDevicePort and RemoteDevice send and read them. It answers ZCMSQYCX (registration code
 * apply/query: a licence server's stand-in, it always refuses), HQCBDZ (report addresses), SSBMQQ
 * (tax-code catalogue file), HQTTXX (purchaser title from the query of the scanned URL),
 * USERREGINFOBWJF, SPBM/SPBMSZ/SPBMSC (goods per device)
 * and relays YWXX to the tax device stand-in or, for DEVICEPIPELINE, to the box device (JSON over
 * TCP) on 127.0.0.1. Goods are kept for later requests.
 */
public final class CloudService implements HttpHandler {

    private final Map<String, Map<String, Map<String, String>>> goods = new HashMap<>();
    private int serial;

    /** Serves the cloud paths and points the app's cloud and remote-device hosts (and their *_RC twins) at them. */
    public static void start() {
        CloudService service = new CloudService();
        HttpsHost.serve("/dataTransmission", service);
        HttpsHost.serve("/openNozzle", service);
        String url = HttpsHost.url();
        AppConfig.YUNPIAO_HOST = AppConfig.YUNPIAO_HOST_RC = "127.0.0.1";
        AppConfig.YUNPIAO_WEB_HOST = AppConfig.YUNPIAO_WEB_HOST_RC = url;
        AppConfig.DEVICE_REMOTE_HOST = AppConfig.DEVICE_REMOTE_HOST_RC = url.substring("https://".length());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String request = new String(Base64.getMimeDecoder().decode(HttpsHost.body(exchange)), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(parse(request).getDocumentElement());
        } catch (Exception e) {
            reply = result(1349671020, "报文错误: " + e, "");
        }
        HttpsHost.reply(exchange, 200, "text/plain", Base64.getMimeEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized String answer(Element business) throws Exception {
        String id = business.getAttribute("id");
        switch (id) {
            case "ZCMSQYCX":
                return registration(business);
            case "HQCBDZ":
                String host = HttpsHost.url().substring("https://".length());
                return result(0, "", "<returndata><dzxl><group><fwqdz>" + host.split(":")[0] + "</fwqdz><dkh>" + host.split(":")[1]
                        + "</dkh><txlx>1</txlx><bz>" + text(business, "zgswjg") + "</bz></group></dzxl></returndata>");
            case "SSBMQQ":
                return catalogue(text(business, "bbh"));
            case "HQTTXX":
                return title(text(business, "scan_text"));
            case "USERREGINFOBWJF":
                return text(business, "nsrsbh").isEmpty() ? result(1, "纳税人识别号为空", "") : result(0, "", "");
            case "SPBM":
            case "SPBMSZ":
            case "SPBMSC":
                return goods(id, business);
            case "YWXX":
                return relay(text(business, "returndata"));
            default:
                return result(404, "不支持的业务: " + id, "");
        }
    }

    /** Every apply (ywlx 0) and fetch (ywlx 1) is refused: no code is handed out. */
    private String registration(Element business) {
        return result(93, "注册码服务拒绝了申请，未签发注册码", "");
    }

    private String catalogue(String bbh) {
        String[][] rows = {
                {"1000000000000000000", "0", "货物", "N"},
                {"1030000000000000000", "1000000000000000000", "食品", "N"},
                {"1030100000000000000", "1030000000000000000", "方便食品", "N"},
                {"1030101000000000000", "1030100000000000000", "米面制品", "Y"},
                {"1030102000000000000", "1030100000000000000", "速冻食品", "Y"},
                {"1060000000000000000", "1000000000000000000", "纺织产品", "N"},
                {"1060100000000000000", "1060000000000000000", "纱", "N"},
                {"1060101000000000000", "1060100000000000000", "棉纱", "Y"},
                {"3000000000000000000", "0", "服务", "N"},
                {"3070000000000000000", "3000000000000000000", "现代服务", "N"},
                {"3070200000000000000", "3070000000000000000", "信息技术服务", "N"},
                {"3070201000000000000", "3070200000000000000", "软件服务", "Y"},
        };
        StringBuilder xml = new StringBuilder("<BBH>")
                .append(bbh.isEmpty() || bbh.equals("0.0") ? "32.0" : bbh).append("</BBH>");
        for (String[] row : rows) {
            xml.append("<BMXX><SPBM>").append(row[0]).append("</SPBM><PID>").append(row[1])
                    .append("</PID><SPMC>").append(row[2]).append("</SPMC><SPBMJC>").append(row[2])
                    .append("</SPBMJC><GJZ>").append(row[2]).append("</GJZ><SM>").append(row[2])
                    .append("</SM><ZZSSL>").append(row[0].startsWith("3") ? "6%" : "13%、9%")
                    .append("</ZZSSL><HZX>").append("Y".equals(row[3]) ? "N" : "Y")
                    .append("</HZX><KYZT>Y</KYZT><BB>").append(bbh).append("</BB></BMXX>");
        }
        xml.append("<YHZC><ZZSYHZC><YHZCMC>免税</YHZCMC><SL>0</SL></ZZSYHZC></YHZC>");
        return result(0, "", xml.toString());
    }

    private String title(String url) throws Exception {
        String query = URI.create(url).getRawQuery();
        StringBuilder data = new StringBuilder();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                data.append(element(kv[0], URLDecoder.decode(kv[1], "UTF-8")));
            }
        }
        return data.length() == 0 ? result(1, "未找到抬头信息", "") : result(0, "", data.toString());
    }

    /** Goods of one device (jsbh), keyed by their code bm = pid + a two-digit serial. */
    private String goods(String id, Element business) throws Exception {
        Map<String, Map<String, String>> list = goods.get(text(business, "jsbh"));
        if (list == null) {
            goods.put(text(business, "jsbh"), list = new LinkedHashMap<>());
        }
        if (id.equals("SPBM")) {
            StringBuilder out = new StringBuilder("<spbm>");
            for (Map.Entry<String, Map<String, String>> e : list.entrySet()) {
                Map<String, String> g = e.getValue();
                String bm = e.getKey();
                out.append("<group>").append(element("nsrsbh", text(business, "jsbh").split("~~")[0]))
                        .append(element("spmc", g.get("mc"))).append(element("spbmjc", g.get("spbmjc")))
                        .append(element("ggxh", g.get("ggxh"))).append(element("jldw", g.get("jldw")))
                        .append(element("dj", g.get("dj"))).append(element("kysl", g.get("kysl")))
                        .append(element("sl", g.get("sl"))).append(element("pid", g.get("pid")))
                        .append(element("mrz", "0")).append(element("hsbz", g.get("hsbz")))
                        .append(element("spbm", bm.substring(0, bm.length() - 2)))
                        .append(element("zxbm", bm.substring(bm.length() - 2)))
                        .append(element("zzstsgl", g.get("zzstsgl"))).append(element("yhzcbs", "0"))
                        .append("</group>");
            }
            return result(0, "", out.append("</spbm>").toString());
        }
        String bm = text(business, "bm");
        if (id.equals("SPBMSC")) {
            return list.remove(bm) == null ? result(1, "商品不存在", "") : result(0, "", "");
        }
        Map<String, String> fields = new HashMap<>();
        NodeList input = ((Element) business.getElementsByTagName("input").item(0)).getChildNodes();
        for (int i = 0; i < input.getLength(); i++) {
            Node n = input.item(i);
            if (n instanceof Element) {
                fields.put(n.getNodeName(), n.getTextContent());
            }
        }
        if ("1".equals(fields.get("czlx"))) {
            bm = fields.get("pid") + String.format("%02d", ++serial % 100);
        } else if (!list.containsKey(bm)) {
            return result(1, "商品不存在", "");
        } else {
            fields.put("pid", list.get(bm).get("pid"));
        }
        list.put(bm, fields);
        return result(0, "", element("bm", bm));
    }

    /** Hands the wrapped message to the tax device, or a DEVICEPIPELINE request to the box device. */
    private String relay(String message) throws Exception {
        Element inner = parse(message).getDocumentElement();
        if (!"DEVICEPIPELINE".equals(inner.getAttribute("id"))) {
            return TaxDeviceStandIn.answer(message);
        }
        String reply = exchange(Integer.parseInt(text(inner, "port")), text(inner, "request"));
        return reply.isEmpty() ? result(537005, "设备无响应", "") : result(0, "", "<response><![CDATA[" + reply + "]]></response>");
    }

    private static String exchange(int port, String message) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(120000);
            socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
                String text = out.toString("UTF-8");
                if (text.trim().startsWith("{") && text.trim().endsWith("}") && balanced(text)) {
                    break;
                }
            }
            return out.toString("UTF-8");
        }
    }

    private static boolean balanced(String json) {
        int depth = 0;
        for (char c : json.toCharArray()) {
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
        }
        return depth == 0;
    }

    private static String result(int code, String message, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><business><body><output>" + element("returncode", "" + code)
                + element("returnmsg", message) + data + "</output></body></business>";
    }

    private static String element(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
