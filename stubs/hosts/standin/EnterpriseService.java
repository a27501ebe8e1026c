package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the company-name search (a third-party web API), on the shared HTTPS server at
 * /enterprises: GET ?key=part-of-a-name, signed by the headers X-Uid, X-Timestamp, X-Nonce and
 * X-Signature = sha1hex("nonce;secret;timestamp;uid;") as EnterpriseQuery sends them. It answers
 * {"ENTERPRISES":[{"ENTNAME":..,"CREDITCODE":..}]} with the companies of its small list whose name
 * holds the key; a bad signature gets HTTP 401.
 */
public final class EnterpriseService implements HttpHandler {
    /** The API account the app is configured with (its uid and secret). */
    private static final String UID = "YOUR_API_UID";
    private static final String SECRET = "YOUR_API_SECRET";
    private static final String[][] COMPANIES = {
            {"示例商贸有限公司", "91310000MA1K000001"},
            {"示例科技有限公司", "91310000MA1K000002"},
            {"明远餐饮管理有限公司", "91440300MA5F000003"},
            {"明远物流有限公司", "91440300MA5F000004"},
            {"青禾农产品合作社", "93510100MA6C000005"},
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String key = query == null || !query.startsWith("key=") ? ""
                : URLDecoder.decode(query.substring(4), "UTF-8");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String time = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String signature = sha1(nonce + ";" + SECRET + ";" + time + ";" + UID + ";");
        if (!UID.equals(exchange.getRequestHeaders().getFirst("X-Uid"))
                || !signature.equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
            HttpsHost.reply(exchange, 401, "application/json;charset=utf-8", "{\"message\":\"bad signature\"}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"ENTERPRISES\":[");
        for (String[] company : COMPANIES) {
            if (!key.isEmpty() && company[0].contains(key)) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"ENTNAME\":\"")
                        .append(company[0]).append("\",\"CREDITCODE\":\"").append(company[1]).append("\"}");
            }
        }
        HttpsHost.reply(exchange, 200, "application/json;charset=utf-8", json.append("]}").toString());
    }

    private static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
