/*
 * Shows the not-logged-in screen. Its two text views open LoginActivity and RegisteredActivity
 * with plain startActivity, so no result comes back here from either page.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.bankgz.R;

/**
 * 未登录
 */
public class NotLoggedActivity extends CommonActivity{
    private TextView btn_notlogin;//登录
    private TextView tv_not_zhuce;//注册
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_notlogin);
        btn_notlogin = (TextView) findViewById(R.id.btn_notlogin);
        btn_notlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page stays under the login page. A successful login clears the whole task,
                // and the result codes LoginActivity sets are never read here.
                startActivity(new Intent(NotLoggedActivity.this,LoginActivity.class));
            }
        });
        tv_not_zhuce = (TextView) findViewById(R.id.tv_not_zhuce);
        tv_not_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotLoggedActivity.this,RegisteredActivity.class));
            }
        });
    }
}
