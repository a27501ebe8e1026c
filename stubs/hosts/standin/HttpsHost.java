package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

/**
 * Stand-in: the one small HTTPS server the HTTPS stand-ins share (cloud, account, company-name
 * search, payment, update). The JDK's HttpsServer on 127.0.0.1, a free port, each service on its
 * own path. Its certificate (SAN IP:127.0.0.1) is made by keytool when the project builds
 * (target/standin.p12); the app trusts it through the trust store target/standin-trust.p12,
 * which {@link #trustSetting()} (and the pom, for the tests) names in javax.net.ssl.trustStore:
 * Conscrypt's trust manager, which Robolectric installs first, and the JDK's both read it.
 * The server's TLS is Conscrypt's: the JDK's TLS engine fails its handshakes once Conscrypt is
 * first.
 */
public final class HttpsHost {
    static final String DIR = System.getProperty("standin.dir", "target");
    private static final char[] PASS = "standin".toCharArray();
    private static HttpsServer server;

    private HttpsHost() {
    }

    /** Base URL of the shared server, e.g. https://127.0.0.1:40123 (no trailing slash). */
    public static synchronized String url() {
        if (server == null) {
            try {
                // Conscrypt's TLS, which Robolectric puts first, whether or not it is installed
                // yet: the JDK's fails once Conscrypt's EC keys come first.
                SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(DIR + "/standin.p12")) {
                    ks.load(in, PASS);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASS);
                ssl.init(kmf.getKeyManagers(), null, null);
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("HTTPS stand-in: " + e, e);
            }
        }
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves a path (e.g. "/transferinfo"); the handler answers with {@link #reply}. */
    public static synchronized void serve(String path, HttpHandler handler) {
        url();
        server.createContext(path, handler);
    }

    /** Points the JVM's default trust at the build-time trust store (before any TLS starts). */
    public static void trustSetting() {
        System.setProperty("javax.net.ssl.trustStore", DIR + "/standin-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String type, String text)
            throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
