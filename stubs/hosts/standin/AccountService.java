package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the account service (a sign-in host program), on the shared HTTPS server at
 * /account/transferinfo: plain XML in and out, as AccountClient sends and reads it. It keeps
 * merchants, accounts (staff), stores, terminals and the SMS codes it "sent" (GETCAPTCHA answers
 * the code, as the client compares it itself). Every request but GETCAPTCHA and REGISTER must
 * carry the authorization header md5hex(body + md5hex(password) + timestamp), checked against the
 * named account (LOGIN), any signed-in account, or an empty password. A new, reset or staff
 * account without a password gets the last six characters of its account as password (the SMS a
 * real service would send). Seeded: merchant admin 13800000000 / 123456, drawer 13900000001 /
 * 12345678, and one terminal, the box stand-in bound to the merchant's store.
 */
public final class AccountService implements HttpHandler {
    private static final String[][] ROLES = {
            {"22", "商户管理员"}, {"270", "店长"}, {"271", "开票员"}, {"272", "税务员"},
            {"273", "收款员"}, {"274", "接单员"}};
    private static final String ROLE_APP = "system_invoice";

    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> merchants = new LinkedHashMap<>();
    private final List<Map<String, String>> stores = new ArrayList<>();
    private final List<Map<String, String>> terminals = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private int serial = 1000;
    /** The last SMS code "sent" (the start command types it where a tap says "$sms"). */
    public static volatile String lastSms = "";

    public AccountService() {
        String merchant = addMerchant("示例商贸有限公司", "91310000MA1K000001");
        String store = add(stores, "storeid", "S" + (++serial), "merchantid", merchant, "storename", "总店").get("storeid");
        addAccount("13800000000", "123456", "管理员", merchant, "", "22");
        addAccount("13900000001", "12345678", "开票员甲", merchant, store, "271");
        add(terminals, "terminalid", "T" + (++serial), "merchantid", merchant, "storeid", store,
                "nsrsbh", "91310000MA1K000001", "sbid", BoxStandIn.DEVICE_ID, "devicetype", "2",
                "jsbh", BoxStandIn.DEVICE_ID, "kpddm", "0001", "kpdmc", "收银台", "fplxdm", "026",
                "createdate", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = HttpsHost.body(exchange);
        String reply;
        try {
            Element business = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            reply = answer(business, body, exchange.getRequestHeaders().getFirst("authorization"),
                    exchange.getRequestHeaders().getFirst("timestamp"));
        } catch (Exception e) {
            reply = result(1349671020, "报文错误: " + e, "");
        }
        HttpsHost.reply(exchange, 200, "text/plain;charset=utf-8", reply);
    }

    private synchronized String answer(Element in, String body, String auth, String time) {
        String id = in.getAttribute("id");
        Map<String, String> user = accounts.get(text(in, "username"));
        if (id.equals("LOGIN") && user == null) {
            return result(1000401, "用户名或密码错误", "");
        } else if (!id.equals("GETCAPTCHA") && !id.equals("REGISTER")
                && !signed(body, auth, time, id.equals("LOGIN") ? user : null)) {
            return id.equals("LOGIN") ? result(1000401, "用户名或密码错误", "") : result(1000403, "签名无效", "");
        }
        switch (id) {
            case "LOGIN":
                return login(user);
            case "LOGINOUT":
                Map<String, String> online = byToken(text(in, "token"));
                if (online != null) {
                    online.put("token", "");
                }
                return online == null ? result(1000403, "令牌无效", "") : result(0, "成功", "");
            case "ROLESEARCH":
                return roles(byToken(text(in, "token")), text(in, "appcode"));
            case "GETCAPTCHA":
                return captcha(user, text(in, "username"), text(in, "type"));
            case "REGISTER":
                return register(in);
            case "FINDPASSWORD":
            case "UPDATEPASSWORD":
                return password(in, id.equals("FINDPASSWORD") ? user : accounts.get(text(in, "nsrsbh")));
            case "RESETPASSWORD":
                if (user == null) {
                    return result(1000404, "账号不存在", "");
                }
                user.put("md5", md5(defaultPassword(user.get("account"))));
                return result(0, "密码已重置，新密码将以短信发送", "");
            case "MERCHANTSEARCH":
                return merchant(text(in, "type").equals("0") ? "nsrsbh" : "merchantid",
                        text(in, "type").equals("0") ? text(in, "nsrsbh") : text(in, "merchantid"));
            case "STOREMANAGE":
                return list(stores, text(in, "searchtype").equals("1") ? "merchantid" : "storeid",
                        text(in, "searchid"), 0);
            case "STAFFMANAGE":
                return staff(in);
            case "TERMINALMANAGE":
                return terminal(in);
            default:
                return result(1000400, "不支持的业务: " + id, "");
        }
    }

    /** True when auth signs the body with the account's password, a signed-in account's, or none. */
    private boolean signed(String body, String auth, String time, Map<String, String> account) {
        if (auth == null || time == null) {
            return false;
        }
        if (account != null) {
            return auth.equals(md5(body + account.get("md5") + time));
        }
        if (auth.equals(md5(body + time))) {
            return true;
        }
        for (Map<String, String> a : accounts.values()) {
            if (!a.get("token").isEmpty() && auth.equals(md5(body + a.get("md5") + time))) {
                return true;
            }
        }
        return false;
    }

    private String login(Map<String, String> user) {
        user.put("token", md5(user.get("account") + (++serial) + System.nanoTime()));
        Map<String, String> m = merchants.get(user.get("merchantid"));
        return result(0, "登录成功", tags("token", user.get("token"), "userid", user.get("uid"),
                "username", user.get("account"), "name", user.get("name"), "phone", user.get("account"),
                "mobile", user.get("account"), "isenable", "true", "merchantmc", m.get("yyzzmc"),
                "merchantid", m.get("merchantid"), "storeid", user.get("storeid"), "isfirst", "0")
                + "<list><group>" + tags("appname", "权限管理", "appcode", "system_authority")
                + "</group><group>" + tags("appname", "开票", "appcode", ROLE_APP) + "</group></list>");
    }

    private String roles(Map<String, String> user, String app) {
        if (user == null) {
            return result(1000403, "令牌无效", "");
        }
        return result(0, "成功", "<list>" + (app.equals(ROLE_APP) ? roleGroups(user.get("roles"), true) : "") + "</list>");
    }

    private String captcha(Map<String, String> user, String phone, String type) {
        if (!phone.matches("1\\d{10}")) {
            return result(1000400, "手机号无效", "");
        }
        if (type.equals("2") == (user != null)) {
            return result(1000409, user != null ? "该手机号已注册" : "账号不存在", "");
        }
        String code = String.valueOf(100000 + Math.abs((phone + (++serial) + System.nanoTime()).hashCode()) % 900000);
        captchas.put(phone, code);
        lastSms = code;
        return result(0, "验证码已发送", "<captcha>" + code + "</captcha>");
    }

    private String register(Element in) {
        String phone = text(in, "username");
        byte[] licence = Base64.getMimeDecoder().decode(text(in, "yyzzzp"));
        boolean image = licence.length > 4 && ((licence[0] & 0xff) == 0xff && (licence[1] & 0xff) == 0xd8
                || (licence[0] & 0xff) == 0x89 && licence[1] == 'P' && licence[2] == 'N' && licence[3] == 'G');
        if (!text(in, "captcha").equals(captchas.get(phone))) {
            return result(1000410, "验证码错误", "");
        } else if (accounts.containsKey(phone)) {
            return result(1000409, "该手机号已注册", "");
        } else if (!image || text(in, "companyname").isEmpty() || text(in, "nsrsbh").isEmpty()) {
            return result(1000400, "注册资料不全", "");
        }
        captchas.remove(phone);
        addAccount(phone, defaultPassword(phone), text(in, "yhname"),
                addMerchant(text(in, "companyname"), text(in, "nsrsbh")), "", "22");
        return result(0, "注册成功，密码将以短信发送", "");
    }

    private String password(Element in, Map<String, String> user) {
        if (user == null) {
            return result(1000404, "账号不存在", "");
        } else if (!text(in, "captcha").equals(captchas.remove(text(in, "username")))) {
            return result(1000410, "验证码错误", "");
        } else if (!text(in, "nsrsbh").equals(user.get("account"))
                && !text(in, "nsrsbh").equals(merchants.get(user.get("merchantid")).get("nsrsbh"))) {
            return result(1000411, "纳税人识别号不符", "");
        }
        user.put("md5", text(in, "password"));
        user.put("token", "");
        return result(0, "密码已修改", "");
    }

    private String merchant(String key, String value) {
        return list(new ArrayList<>(merchants.values()), key, value, 0);
    }

    private String staff(Element in) {
        String type = text(in, "type");
        Map<String, String> staff = null;
        for (Map<String, String> a : accounts.values()) {
            if (a.get("uid").equals(text(in, "staffid"))) {
                staff = a;
            }
        }
        if (type.equals("4")) {
            StringBuilder list = new StringBuilder("<list>");
            for (Map<String, String> a : accounts.values()) {
                if (a.get("merchantid").equals(text(in, "merchantid"))) {
                    list.append("<group>").append(tags("staffid", a.get("uid"), "account", a.get("account"),
                            "staffname", a.get("name"))).append("<list><group><list>")
                            .append(roleGroups(a.get("roles"), false)).append("</list></group></list></group>");
                }
            }
            return result(0, "成功", list.append("</list>").toString());
        } else if (type.equals("1")) {
            if (accounts.containsKey(text(in, "account"))) {
                return result(1000409, "账号已存在", "");
            }
            staff = addAccount(text(in, "account"), defaultPassword(text(in, "account")), "",
                    text(in, "merchantid"), "", "");
        } else if (staff == null || !staff.get("merchantid").equals(text(in, "merchantid"))) {
            return result(1000404, "员工不存在", "");
        } else if (type.equals("3")) {
            accounts.remove(staff.get("account"));
            return result(0, "员工已删除", "");
        }
        staff.put("name", text(in, "staffname"));
        staff.put("storeid", text(in, "storeid"));
        staff.put("roles", text(in, "roleids"));
        if (!text(in, "password").isEmpty()) {
            staff.put("md5", text(in, "password"));
        }
        return result(0, "成功", "");
    }

    private String terminal(Element in) {
        String type = text(in, "type");
        String merchant = text(in, "merchantid");
        if (type.equals("4")) {
            String key = new String[]{"", "merchantid", "storeid", "terminalid"}[Integer.parseInt(text(in, "searchtype"))];
            return list(terminals, key, text(in, "searchid"), 1001216);
        }
        if (type.equals("1") || type.equals("2")) {
            Map<String, String> t = null;
            for (Map<String, String> each : terminals) {
                if (each.get("merchantid").equals(merchant) && (type.equals("1")
                        ? each.get("jsbh").equals(text(in, "jsbh")) && each.get("kpddm").equals(text(in, "kpddm"))
                        : each.get("terminalid").equals(text(in, "terminalid")))) {
                    t = each;
                }
            }
            if (type.equals("1") == (t != null)) {
                return t != null ? result(1001102, "设备已添加", "") : result(1001103, "设备不存在", "");
            }
            if (t == null) {
                t = add(terminals, "terminalid", "T" + (++serial), "merchantid", merchant, "storeid", "",
                        "createdate", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
            }
            for (String tag : new String[]{"kpddm", "kpdmc", "jsbh", "nsrsbh", "fplxdm", "devicetype"}) {
                t.put(tag, text(in, tag));
            }
            t.put("sbid", text(in, "deviceid"));
            return result(0, "成功", "");
        }
        List<String> kpddms = Arrays.asList(text(in, "terminals").split(","));
        for (Iterator<Map<String, String>> it = terminals.iterator(); it.hasNext(); ) {
            Map<String, String> t = it.next();
            if (!t.get("merchantid").equals(merchant) || !kpddms.contains(t.get("kpddm"))) {
                continue;
            }
            if (type.equals("3")) {
                it.remove();
            } else if (type.equals("5") == t.get("storeid").equals(text(in, "storeid"))) {
                return type.equals("5") ? result(1001105, "终端已经绑定", "") : result(1001106, "终端已经解绑", "");
            } else {
                t.put("storeid", type.equals("5") ? text(in, "storeid") : "");
            }
        }
        return result(0, "成功", "");
    }

    private String addMerchant(String name, String nsrsbh) {
        return add(new ArrayList<Map<String, String>>(), "merchantid", "M" + (++serial), "yyzzmc", name,
                "nsrsbh", nsrsbh, "yyzzhm", nsrsbh).get("merchantid");
    }

    private Map<String, String> add(List<Map<String, String>> into, String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        into.add(row);
        if (row.containsKey("yyzzmc")) {
            merchants.put(row.get("merchantid"), row);
        }
        return row;
    }

    private Map<String, String> addAccount(String account, String password, String name,
                                           String merchant, String store, String roles) {
        Map<String, String> row = add(new ArrayList<Map<String, String>>(), "uid", "U" + (++serial),
                "account", account, "md5", md5(password), "name", name, "merchantid", merchant,
                "storeid", store, "roles", roles, "token", "");
        accounts.put(account, row);
        return row;
    }

    private Map<String, String> byToken(String token) {
        for (Map<String, String> a : accounts.values()) {
            if (!token.isEmpty() && a.get("token").equals(token)) {
                return a;
            }
        }
        return null;
    }

    private static String roleGroups(String roleIds, boolean withApp) {
        StringBuilder xml = new StringBuilder();
        for (String[] role : ROLES) {
            if (Arrays.asList(roleIds.split(",")).contains(role[0])) {
                xml.append("<group>").append(tags("roleid", role[0], "rolename", role[1], "isenable", "true"))
                        .append(withApp ? tags("appcode", ROLE_APP) : "").append("</group>");
            }
        }
        return xml.toString();
    }

    /** The rows whose key has the value, as list/group; none gives emptyCode (0: an empty list). */
    private static String list(List<Map<String, String>> rows, String key, String value, int emptyCode) {
        StringBuilder xml = new StringBuilder("<list>");
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(key))) {
                xml.append("<group>");
                for (Map.Entry<String, String> e : row.entrySet()) {
                    xml.append(tags(e.getKey(), e.getValue()));
                }
                xml.append("</group>");
            }
        }
        return xml.length() == 6 && emptyCode != 0 ? result(emptyCode, "没有数据", "")
                : result(0, "成功", xml.append("</list>").toString());
    }

    private static String defaultPassword(String account) {
        return account.substring(Math.max(0, account.length() - 6));
    }

    private static String text(Element in, String tag) {
        NodeList nodes = in.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String tags(String... pairs) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String v = pairs[i + 1] == null ? "" : pairs[i + 1];
            xml.append('<').append(pairs[i]).append('>')
                    .append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(pairs[i]).append('>');
        }
        return xml.toString();
    }

    private static String result(int code, String message, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><business><body>" + tags("returncode", String.valueOf(code),
                "returnmsg", message) + data + "</body></business>";
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
