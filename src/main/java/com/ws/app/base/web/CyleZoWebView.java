/*
 * Passes all three constructors through unchanged. The two-argument one is the form layout
 * inflation calls when the view appears in XML.
 */
package com.ws.app.base.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the app's layouts hold.
 */
public class CyleZoWebView extends WebView {

    public CyleZoWebView(Context context) {
        super(context);
    }

    public CyleZoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CyleZoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
