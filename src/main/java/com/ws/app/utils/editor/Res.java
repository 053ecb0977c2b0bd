/*
 * Stores the application context rather than the one passed in, so the static field does not keep
 * an activity alive.
 */
package com.ws.app.utils.editor;

import android.content.Context;

/**
 * Keeps the application context for the picking screens' resource lookups.
 */
public class Res {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
