/*
 * Static helpers that configure a WebView before loading pages.
 */
package com.ws.app.base.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shared WebView settings of the app's web pages.
 */
public class WebHelper {

    public static void setDefaultWebviewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Pages that declare no charset are read as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, a page is laid out at its viewport width and zoomed out to
        // fit the screen.
        settings.setUseWideViewPort(true);
    }

    /** Pages are cached as their headers say; pages may keep data in DOM and database storage. */
    public static void setAppCacheWebviewSettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }
}
