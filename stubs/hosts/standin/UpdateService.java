package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.bralevex.tcbox.flashdrawer.base.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app's update server, on the shared HTTPS server under /update: it serves the
 * release list update.json ({"updateList":[{version, md5sum, url, filename, level, description}]})
 * of the one release it holds, and that release's package file with its Content-Length. It holds
 * the app's own version (the manifest's versionName) until {@link #publish} gives it another, or the
 * run names one with -Dstandin.update.version=2.0 (its package is then the text "FlashDrawer 2.0").
 * The release is optional (level 1): the dialog offers both update and later.
 */
public final class UpdateService implements HttpHandler {
    private static String version = "1.0";
    private static byte[] apk = "FlashDrawer 1.0".getBytes(StandardCharsets.UTF_8);

    /** Serves /update and points the app's update-list URL (and its *_RC twin) at it. */
    public static void start() {
        String published = System.getProperty("standin.update.version", "");
        if (!published.isEmpty()) {
            publish(published, ("FlashDrawer " + published).getBytes(StandardCharsets.UTF_8));
        }
        HttpsHost.serve("/update", new UpdateService());
        AppConfig.APK_UPDATE_INFO_URL = AppConfig.APK_UPDATE_INFO_URL_RC = HttpsHost.url() + "/update/NC/update.json";
    }

    /** Makes the given package the published release. */
    public static synchronized void publish(String newVersion, byte[] newApk) {
        version = newVersion;
        apk = newApk;
    }

    private static String filename() {
        return "flashdrawer_" + version + ".apk";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (UpdateService.class) {
            if (path.equals("/update/NC/update.json")) {
                String list = "{\"updateList\":[{\"version\":\"" + version + "\",\"md5sum\":\"" + md5(apk)
                        + "\",\"url\":\"" + HttpsHost.url() + "/update/NC/\",\"filename\":\"" + filename()
                        + "\",\"level\":\"1\",\"description\":\"" + version + "\"}]}";
                HttpsHost.reply(exchange, 200, "application/json", list);
            } else if (path.equals("/update/NC/" + filename())) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(apk);
                }
            } else {
                HttpsHost.reply(exchange, 404, "text/plain", "");
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
