/*
 * Holds one process-wide cookie store that every request shares. addCookies copies the cookies
 * matching the connection's URI into the request before it is sent. saveCookies files any cookies
 * from the response once the status has been read.
 */
package com.ws.app.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session cookie the server sets and sends it with every request.
 */
public class HttpHeaderTool {
    /**
     * A null store makes CookieManager keep cookies in memory, so they last only as long as the
     * process. ACCEPT_ALL takes cookies from any host.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static void addCookies(HttpURLConnection conn) throws IOException {
        // With empty request headers, only the stored cookies come back, under their request
        // header names.
        Map<String, List<String>> headers = COOKIES.get(toUri(conn), Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            for (String value : h.getValue()) {
                conn.addRequestProperty(h.getKey(), value);
            }
        }
    }

    static void saveCookies(HttpURLConnection conn) throws IOException {
        COOKIES.put(toUri(conn), conn.getHeaderFields());
    }

    public static void clearCookie() {
        // Drops every stored cookie, so the next request carries no session.
        COOKIES.getCookieStore().removeAll();
    }

    private static URI toUri(HttpURLConnection conn) {
        try {
            return conn.getURL().toURI();
        } catch (Exception e) {
            // A URL that cannot become a URI falls back to a fixed local URI, so its cookies are
            // filed under that host.
            return URI.create("http://localhost/");
        }
    }
}
