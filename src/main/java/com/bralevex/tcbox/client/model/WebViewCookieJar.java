/*
 * Lets an OkHttp client read and write cookies through the platform WebView CookieManager, so HTTP
 * calls and web views see the same cookie store.
 */
package com.bralevex.tcbox.client.model;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebViewCookieJar implements CookieJar {

    private CookieManager cookieManager;

    public WebViewCookieJar() {
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is stored under the full request URL in its header text form, with one
        // setCookie call per cookie.
        String urlString = url.toString();
        for(Cookie cookie : cookies) {
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            // We can split on the ';' char as the cookie manager only returns cookies
            // that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                // Each name=value piece is parsed against the request URL, which supplies its
                // domain and path.
                cookies.add(Cookie.parse(url, header));
            }
            return cookies;
        }

        // A missing or empty cookie string yields an empty immutable list.
        return Collections.emptyList();
    }
}
