package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the HTTPS relay that remote tax devices are reached through (AppConfig's
 * DEVICE_REMOTE_HOST and DEVICE_REMOTE_PATH), on the shared HTTPS server. The app posts, in
 * Base64, {@code <business id="YWXX"><body><jsbh>nsrsbh~~kpddm</jsbh><returndata>the signed
 * request, escaped</returndata></body></business>}; the relay hands the request to the tax device
 * stand-in and answers its reply in Base64.
 */
public final class TaxDeviceRelay implements HttpHandler {
    private static final Pattern RETURN_DATA = Pattern.compile("<returndata>(.*)</returndata>", Pattern.DOTALL);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String envelope;
        try {
            envelope = new String(Base64.getMimeDecoder().decode(HttpsHost.body(exchange)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            HttpsHost.reply(exchange, 400, "text/plain", "");
            return;
        }
        Matcher m = RETURN_DATA.matcher(envelope);
        if (!m.find()) {
            HttpsHost.reply(exchange, 400, "text/plain", "");
            return;
        }
        String xml = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        String answer = TaxDeviceStandIn.answer(xml);
        HttpsHost.reply(exchange, 200, "text/plain",
                Base64.getMimeEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
    }
}
