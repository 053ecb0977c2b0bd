/*
 * Holds the application context once and builds preference helpers from it on every call. The
 * logged-in user id, kept in the global preferences, selects which per-user file getSpUserUtil
 * opens. Links are split into a target and decoded query pairs, then dispatched by their prefix.
 */
package com.ws.app.base.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ws.app.http.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * App-wide state: the stored user, the install's settings and the link handling.
 * {@link #init} is called from CommonActivity.onCreate.
 */
public class Global {
    /**
     * Storing the application context keeps no activity alive. init must run before any other
     * method here, or the helpers get a null context.
     */
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static SharePreferenceGlobalUtil getSpGlobalUtil() {
        // A new helper is built on each call, but all of them read the same ws_global file.
        return new SharePreferenceGlobalUtil(context);
    }

    /**
     * The preferences of the logged-in user (of the not-logged-in user when there is none).
     */
    public static SharePreferenceUserUtil getSpUserUtil() {
        // Each login id maps to its own file, so changeLoginUser switches the credentials that are
        // read without copying them.
        return new SharePreferenceUserUtil(context, "ws_user_" + getSpGlobalUtil().getLoginUser());
    }

    public static String getUtoken() {
        return getSpUserUtil().getCredAc();
    }

    public static void changeLoginUser(String userId) {
        getSpGlobalUtil().setLoginUser(userId);
    }

    public static void setNologinUser() {
        getSpGlobalUtil().setLoginUser("");
    }

    /**
     * Follows a link: "" does nothing; http(s):// opens the browser; activity://Class?k=v starts
     * that activity with each pair as a String extra; function://method?k=v calls the activity's
     * public method(HashMap) with the pairs.
     */
    public static void parseUrlShow(String link, Activity activity) {
        // Null is treated the same as empty.
        if (link == null || link.isEmpty()) {
            return;
        }
        // Web links are checked before the query is split, so their query reaches the browser
        // untouched.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return;
        }
        int q = link.indexOf('?');
        String target = q < 0 ? link : link.substring(0, q);
        HashMap<String, String> args = parseQuery(q < 0 ? "" : link.substring(q + 1));
        try {
            if (target.startsWith("activity://")) {
                Intent intent = new Intent().setClassName(activity, target.substring("activity://".length()));
                for (String key : args.keySet()) {
                    intent.putExtra(key, args.get(key));
                }
                activity.startActivity(intent);
            } else if (target.startsWith("function://")) {
                activity.getClass().getMethod(target.substring("function://".length()), HashMap.class).invoke(activity, args);
            } else {
                Logger.e("parseUrlShow", "unknown link " + link);
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            // A missing method is only logged. An exception thrown inside the method is rethrown
            // unchecked with its cause.
            Logger.e("parseUrlShow", link + " " + e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Example: "a=1&&b&a=2" skips the empty pair, gives b the value "", and keeps a=2 because
        // a later duplicate overwrites an earlier one.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                // URLDecoder also turns '+' into a space, in keys and values alike.
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this is not expected to be
                // reached.
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
