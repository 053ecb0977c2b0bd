/*
 * Holds fixed client settings and rewrites request URLs at call time, so the target server can
 * change with no code change.
 */
package com.ws.app.http;

import java.net.URI;

/**
 * Server setting. The system property {@code ws.server} (for example http://127.0.0.1:8080)
 * replaces the scheme, host and port of every request; unset, a URL goes out as written.
 */
public class Config {
    public static final String SERVER_PROPERTY = "ws.server";
    /** The WeChat app id pay requests are registered under. */
    public static final String WX_APP_ID = "wx0000000000000000";
    /** UnionPay environment: "00" production, "01" test. */
    public static final String Union_mode = "01";

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        try {
            URI u = URI.create(url);
            // Relative or opaque URLs have no authority and go out unchanged.
            if (u.getRawAuthority() == null) {
                return url;
            }
            String rest = url.substring(url.indexOf(u.getRawAuthority()) + u.getRawAuthority().length());
            // The trailing slash is stripped so the joined path keeps a single slash.
            return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
        } catch (IllegalArgumentException e) {
            // Malformed URLs make URI.create throw, and they are returned as given.
            return url;
        }
    }
}
