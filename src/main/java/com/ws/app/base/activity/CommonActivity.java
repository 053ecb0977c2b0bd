/*
 * Base screen with a main-thread handler for answers sent as messages, plus empty hooks for
 * subclasses. onCreate registers the context with Global before anything else. The int
 * setContentView runs initView once the layout exists, and renderView walks the whole content
 * frame.
 */
package com.ws.app.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cylezo.view.WsViewTools;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;

import java.util.HashMap;

/**
 * Base of every screen: hands its context to Global, runs initView() after setContentView, binds
 * server data into its views and turns upload answers into onLoadStrSuccess / onLoadStrError.
 */
public class CommonActivity extends AppCompatActivity implements View.OnClickListener {
    public Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dispatch is by the message's obj type. what is passed through as the request code,
            // and any other obj is ignored.
            if (msg.obj instanceof Httpbackdata) {
                onLoadStrSuccess((Httpbackdata) msg.obj, msg.what);
            } else if (msg.obj instanceof String) {
                onLoadStrError((String) msg.obj, msg.what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Global gets its context before super.onCreate, so code that super triggers can already
        // use the stored preferences.
        Global.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after inflation, so findViewById works inside initView. Only this int overload
        // calls initView.
        initView();
    }

    protected void initView() {
    }

    public void renderView(HashMap<String, String> data) {
        // android.R.id.content is the frame holding the screen's layout, so every tagged view on
        // screen is bound.
        WsViewTools.renderView(this, findViewById(android.R.id.content), data);
    }

    public void showLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
    }

    protected void onLoadStrSuccess(Httpbackdata data, int what) {
    }

    protected void onLoadStrError(String msg, int what) {
    }

    public void getHtmlFromServer(String url, String query, GetHtmlRunnable.CallBack callBack) {
        // Passes this screen's handler along with the callback, so answers can reach
        // onLoadStrSuccess and onLoadStrError through it.
        ThreadPoolUtils.getHtmlFromServer(url, query, mhandler, callBack);
    }
}
