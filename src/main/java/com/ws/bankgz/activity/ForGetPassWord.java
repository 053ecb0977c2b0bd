/*
 * Resets a forgotten password using an SMS code. The phone field can be filled in advance from the
 * "phonenum" extra. The code link checks the phone number, requests a code, and on success
 * disables itself while a handler counts down once per second. The submit button checks the fields
 * in a fixed order, then posts the phone, code and both passwords; on success it opens
 * LoginActivity and closes this screen.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 重置密码
 */
public class ForGetPassWord extends CommonActivity {
    private EditText mEt_phonenum;
    private EditText mEt_sure_pwd;
    private EditText mEt_reset_pwd;
    private EditText mEt_yanzhengma;
    private Button mBtn_login;
    private TextView mTv_getyanzhengma;
    private static final int THE_COUNTDOWN = 1;
    /**
     * Seconds left before the code link is enabled again; it is shared by the handler and reset to
     * 60 when the count ends.
     */
    private int countdown = 60;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    // Each tick decrements first, so the first message, sent right after a
                    // successful request, shows 59; later ticks follow 1000 ms apart down to 1,
                    // and the tick that reaches 0 restores the link.
                    countdown--;
                    if(countdown !=0) {
                        mTv_getyanzhengma.setText("重新获取" + countdown + "秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    }else{
                        mTv_getyanzhengma.setText("获取验证码");
                        mTv_getyanzhengma.setEnabled(true);
                        mTv_getyanzhengma.setTextColor(Color.parseColor("#ff0000"));
                        // Restoring 60 lets the next successful request start a full count.
                        countdown = 60;
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        initViews();
        // The prefill has to come after initViews, because mEt_phonenum is only assigned there.
        if (getIntent().hasExtra("phonenum")) {
            mEt_phonenum.setText(getIntent().getStringExtra("phonenum"));
        }
        initData();
    }
    protected void initViews() {
        mEt_phonenum=findViewById(R.id.et_phonenum);
        mEt_yanzhengma=findViewById(R.id.et_yanzhengma);
        mTv_getyanzhengma= findViewById(R.id.tv_getyanzhengma);
        mEt_reset_pwd= findViewById(R.id.et_reset_pwd);
        mEt_sure_pwd= findViewById(R.id.et_sure_pwd);
        mBtn_login=findViewById(R.id.find_btn_login);
    }
    private void initData() {
        mBtn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure and show one toast: empty phone, bad phone
                // format, empty code, empty new password, empty confirmation.
                if (mEt_phonenum.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWord.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if(!isChinaPhoneLegal(mEt_phonenum.getText().toString())){
                    Toast.makeText(ForGetPassWord.this, "输入手机格式不正确", Toast.LENGTH_SHORT).show();
                }else if(mEt_yanzhengma.getText().toString().isEmpty()){
                    Toast.makeText(ForGetPassWord.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }else if(mEt_reset_pwd.getText().toString().isEmpty()){
                    Toast.makeText(ForGetPassWord.this, "请输入重置密码", Toast.LENGTH_SHORT).show();
                }else if(mEt_sure_pwd.getText().toString().isEmpty()){
                    Toast.makeText(ForGetPassWord.this, "请输入密码", Toast.LENGTH_SHORT).show();
                }else {
                    login(mEt_phonenum.getText().toString(), mEt_yanzhengma.getText().toString(), mEt_reset_pwd.getText().toString(), mEt_sure_pwd.getText().toString());
                }
            }
        });
        mTv_getyanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEt_phonenum.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWord.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (isChinaPhoneLegal(mEt_phonenum.getText().toString())) {
                    getcode(mEt_phonenum.getText().toString());
                } else {
                    Toast.makeText(ForGetPassWord.this, "输入手机格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void login(String phonenum, String getyanzhengma, String reset_pwd, String sure_pwd) {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "phone","code","pass1","pass2"};
        // Both password fields are sent as pass1 and pass2; this method does not compare them.
        String[] vals = {"findpass", "findPass",phonenum,getyanzhengma,reset_pwd,sure_pwd};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                Toast.makeText(ForGetPassWord.this, "修改成功", Toast.LENGTH_SHORT).show();
                // LoginActivity is started and this screen finished, so Back does not return to
                // the reset form.
                startActivity(new Intent(ForGetPassWord.this,LoginActivity.class));
                finish();
            }

            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);
            }
        });

    }
    /**
     * 获取验证码
     */
    public void getcode(String phonenum) {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "phone"};
        String[] vals = {"findpass", "code", phonenum};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                Toast.makeText(ForGetPassWord.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                // Disabling the link stops repeat requests while the countdown runs; the handler
                // re-enables it when the count reaches 0.
                mTv_getyanzhengma.setEnabled(false);
                mTv_getyanzhengma.setTextColor(Color.parseColor("#C7C7C7"));
                // The message is sent with no delay, so the label changes at once.
                handler.sendEmptyMessage(THE_COUNTDOWN);
            }

            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);

            }
        });
    }
    /**
     * Accepts exactly 11 digits starting with 1: "13800000000" matches, while "1380000000" (10
     * digits) and "23800000000" (starts with 2) do not; the pattern is compiled on every call.
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^1\\d{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

}
