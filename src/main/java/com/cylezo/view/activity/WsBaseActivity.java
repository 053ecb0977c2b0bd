/*
 * A base activity that inflates a fixed outer layout, gives its root to a WsWiewDelegate, and
 * sends setContentView(int) through that delegate so that subclass layouts are placed inside the
 * outer layout. onCreate must run before setContentView or set_background, because both use fields
 * assigned there.
 */
package com.cylezo.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.widget.LinearLayout;

import com.cylezo.view.WsViewTools;
import com.cylezo.view.delegate.WsWiewDelegate;
import com.ws.app.base.activity.CommonActivity;

public abstract class WsBaseActivity extends CommonActivity implements WsWiewDelegate.IReLoadContent {
    WsWiewDelegate wsWiewDelegate;
    LinearLayout baseall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is called directly because the override below would use
        // wsWiewDelegate, which is still null at this point.
        super.setContentView(WsViewTools.getResource(this, "wsview_activity_ws_base", "layout"));
        wsWiewDelegate = new WsWiewDelegate(this, findViewById(WsViewTools.getResource(this, "base_root", "id")));
        baseall= (LinearLayout) findViewById(WsViewTools.getResource(this, "neirong", "id"));
    }
    public WsWiewDelegate getWsWiewDelegate(){
        return wsWiewDelegate;
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        wsWiewDelegate.setContentView(layoutResID);
    }
    public void set_background(int back){
       baseall.setBackgroundResource(back);
    }
    public void set_background(String back){
        // Color.parseColor accepts strings like "#FF0000" and throws IllegalArgumentException for
        // a string it cannot parse.
        baseall.setBackgroundColor(Color.parseColor(back));
    }
}
