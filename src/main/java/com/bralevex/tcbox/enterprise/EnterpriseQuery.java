/*
 * Searches enterprises by keyword over HTTPS and turns the JSON reply into EnterpriseInfo entries.
 * setContext must run first, since createOkHttpClient returns null until an application context is
 * stored. query then builds signed headers, fetches the URL with a client restricted by
 * getConnectionSpec, and parses the body. Network or parsing failures end in whatever results were
 * gathered, often an empty list, rather than in an exception.
 */
package com.bralevex.tcbox.enterprise;

import android.content.Context;
import android.util.Log;

import com.bralevex.tcbox.data.Digests;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EnterpriseQuery {

    private static Context appContext;

    private static SSLContext sslContext;

    /** The search service's address (a setting, like AppConfig's hosts). */
    public static String host = "https://openapi.bidata.com.cn";

    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold on to an activity.
     */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static OkHttpClient createOkHttpClient() {
        if (null == appContext) return null;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(getConnectionSpec()))
                .build();
        return okHttpClient;
    }

    /**
     * Limits connections to TLS 1.2 and three AES-128-GCM suites, so a server offering none of
     * them fails the handshake.
     */
    public static ConnectionSpec getConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)

                .tlsVersions(TlsVersion.TLS_1_2)

                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)

                .build();
    }

    public static List<EnterpriseInfo> query(String key) {
        List<EnterpriseInfo> searchResult = new ArrayList<>();
        try {
            // The key is URL-encoded as UTF-8, so a space becomes + in the query string.
            String url = host + "/enterprises?key=" + URLEncoder.encode(key, "UTF-8");
            String res = fetch(url, buildHeaders());
            // fetch returns an empty body on an HTTP error, and parsing an empty string throws
            // JSONException, so the method then returns the empty list.
            JSONObject jRes = new JSONObject(res);
            if (!jRes.has("ENTERPRISES")) {
                return searchResult;
            }
            JSONArray jArray = jRes.getJSONArray("ENTERPRISES");
            int len = jArray.length();
            for (int i = 0; i < len; i ++) {
                JSONObject obj = jArray.getJSONObject(i);
                // getString throws when a field is missing, which ends the loop and returns only
                // the entries read before it.
                EnterpriseInfo ei = new EnterpriseInfo(
                        obj.getString("ENTNAME"),
                        obj.getString("CREDITCODE")
                );
                if (!ei.name.isEmpty()) {
                    searchResult.add(ei);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchResult;
    }

    private static String fetch(String url, Map<String, String> headers) throws IOException {
        // Stays empty unless the response is successful, so callers cannot tell an error from an
        // empty reply.
        String body = "";

        OkHttpClient client = createOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            body = response.body().string();
        } else {
            Log.e("EntQuery", "request ic_setup_failed: " + response.code() + ", " + response.message());
        }
        // Closed after the body is read so the connection is released.
        response.close();

        Log.d("EntQuery", "res:\n" + body);
        return body;
    }

    // 签名: SHA1(nonce;secret;timestamp;uid;)
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        // The timestamp is in milliseconds and the nonce is any int, possibly negative; with nonce
        // 7 and timestamp 1000 the signed text begins "7;" and has 1000 as its third field.
        String timestamp = "" + System.currentTimeMillis();
        String nonce = String.valueOf(new Random().nextInt());
        headers.put("X-Uid", "YOUR_API_UID");
        headers.put("X-Timestamp", "" + timestamp);
        headers.put("X-Nonce", nonce);
        String s = nonce + ";" + "YOUR_API_SECRET" + ";" + timestamp + ";" + "YOUR_API_UID" + ";";
        headers.put("X-Signature", Digests.sha1String(s));
        return headers;
    }

}
