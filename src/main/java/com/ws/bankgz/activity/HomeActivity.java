/*
 * Home screen. It reads the stored credential once in initviews, and on each onResume sends it
 * with the "rz_index" request to fill the page fields and a grid of item_home cells. The logout
 * link is wired only when a credential is stored; confirming the logout clears the stored user
 * fields and cookies, marks the global user as not logged in, and moves to LoginActivity.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.HttpHeaderTool;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

/**
 *
 * 首页
 */
public class HomeActivity extends CommonActivity {
    private GridView gv_view;
    private WsViewAdapter adapter;
    private ScrollView sc;
    private TextView tv_tuichu;
    private String Utoken;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status lets the layout draw behind the system status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        initviews();
    }

    private void initdata() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"rz_index", "index", Utoken};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mHandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                    renderView(data.getDataMap());
                adapter = new WsViewAdapter(HomeActivity.this,R.layout.item_home,data.getDataListArray());
                gv_view.setAdapter(adapter);

            }
            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);
            }
        });
    }

    public void initviews() {
        tv_tuichu=findViewById(R.id.tv_tuichu);
        // The token is read only here, in onCreate, so every onResume reload sends the value that
        // was stored when the activity was created.
        Utoken= Global.getSpUserUtil().getCredAc();
        // With no stored token, such as after a logout left it as "", no click listener is set and
        // tapping the logout text does nothing.
        if(Utoken !=null && !Utoken.equals("")){
            tv_tuichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   exit();
                }
            });
        }
        gv_view = findViewById(R.id.gv_view);
        sc = findViewById(R.id.sc_shenpiscroller);
        // Scrolls the page to its top when the views are first set up.
        sc.smoothScrollTo(0, 0);
    }
    /**
     * 退出当前登陆
     */
    private void exit() {
        new AlertDialog.Builder(this).setMessage("确定要退出登录吗？ ").
                setPositiveButton("确认 ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Every stored credential field is overwritten with "", which is
                                // also the empty value initviews checks for on the next start.
                                SharePreferenceUserUtil spu = Global.getSpUserUtil();
                                spu.setCredUserId("");
                                spu.setCredUseName("");
                                spu.setCredUseShowName("");
                                spu.setCredUseMobile("");
                                spu.setCredAc("");
                                spu.setCredUserPassWrod("");
                                spu.setCredUserAvatar("");
                                spu.setIsCompany("");
                                spu.setDdleAc("");
                                spu.setDdleUserId("");
                                HttpHeaderTool.clearCookie();
                                Global.setNologinUser();
                                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                finish();
                            }
                        }).setNegativeButton("取消 ", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The grid is rebuilt with a new adapter on every resume, so returning to this screen
        // refreshes its data.
        initdata();
    }
}
