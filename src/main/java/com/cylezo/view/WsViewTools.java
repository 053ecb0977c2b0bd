/*
 * Finds app resources by name at run time and pushes a string map into a view tree by matching
 * view tags to map keys. getWsAttrsIds gives the attribute array a custom view reads its XML with.
 * initAttrs splits the ws_click text it reads, and initAttrsByData swaps each value for data when
 * the value names a key.
 */
package com.cylezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.http.ThreadPoolUtils;

import java.util.HashMap;

/**
 * Resource lookup by name and data binding by tag.
 */
public class WsViewTools {
    public static int getResource(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so callers get 0 rather
        // than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The attributes the library reads from its views' XML: ws_click.
     */
    public static int[] getWsAttrsIds(Context context) {
        // The array holds one id, so ws_click sits at index 0 of any TypedArray obtained with it,
        // which is the index initAttrs reads.
        return new int[]{getResource(context, "ws_click", "attr")};
    }

    /**
     * The comma-separated ws_click values of the view's XML.
     */
    public static String[] initAttrs(View view, Context context, TypedArray typedArray) {
        String click = typedArray.getString(0);
        // The array is recycled here, so the caller must not read it again after this call.
        typedArray.recycle();
        // Example: "a,b" gives ["a","b"]. Parts are not trimmed, so "a, b" gives ["a"," b"]. A
        // null or empty value gives an empty array.
        return click == null || click.isEmpty() ? new String[0] : click.split(",");
    }

    /**
     * Each ws_click value that names a key of the data becomes that key's value.
     */
    public static String[] initAttrsByData(Activity activity, HashMap<String, String> datas, String[] clicks) {
        String[] resolved = new String[clicks.length];
        for (int i = 0; i < clicks.length; i++) {
            // Example: clicks ["id","go"] with data {id=7} give ["7","go"]. With null data every
            // value passes through unchanged.
            resolved[i] = datas != null && datas.containsKey(clicks[i]) ? datas.get(clicks[i]) : clicks[i];
        }
        return resolved;
    }

    /**
     * Walks the view tree: an IWsView gets the data; a TextView whose tag is a key shows its value;
     * an ImageView whose tag is a key loads the image at that URL.
     */
    public static void renderView(Activity activity, View view, HashMap<String, String> datas) {
        if (view == null || datas == null) {
            return;
        }
        Object tag = view.getTag();
        // A view that binds itself wins over tag matching, even when its tag is also a key.
        if (view instanceof IWsView) {
            ((IWsView) view).bindData(datas, null);
        } else if (tag instanceof String && datas.containsKey(tag)) {
            // A matched tag on a view that is neither a TextView nor an ImageView is ignored, but
            // its children are still walked.
            if (view instanceof TextView) {
                ((TextView) view).setText(datas.get(tag));
            } else if (view instanceof ImageView) {
                ThreadPoolUtils.getImgFromServer(datas.get(tag), (ImageView) view);
            }
        }
        // an AdapterView's children are its adapter's rows, bound by the adapter
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion goes as deep as the view tree, and every level gets the same map.
                renderView(activity, group.getChildAt(i), datas);
            }
        }
    }
}
