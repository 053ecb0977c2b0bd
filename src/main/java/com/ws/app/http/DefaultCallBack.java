/*
 * loadSuccess ignores the answer. loadError writes the text to the log under the DefaultCallBack
 * tag.
 */
package com.ws.app.http;

/**
 * A callback that only logs; screens override what they handle.
 */
public class DefaultCallBack implements GetHtmlRunnable.CallBack {
    @Override
    public void loadSuccess(Httpbackdata data) {
    }

    @Override
    public void loadError(String error) {
        Logger.e("DefaultCallBack", error);
    }
}
