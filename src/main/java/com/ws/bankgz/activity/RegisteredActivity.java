/*
 * Runs the sign-up screen: on open it asks the server for the service agreement entry and shows or
 * hides it, then wires the buttons. The code button sends the typed phone to the server and, on
 * success, starts a one-second countdown driven by the handler and the shared countdown field. The
 * register button checks phone, code, password and the agreement box in that order, then sends
 * them with a device value from global settings. A successful reply is copied into the stored user
 * profile and the home screen opens as a fresh task.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

public class RegisteredActivity extends CommonActivity {

    private EditText etPhone, etCode, etPass;
    private Button btnCode, btnRegistered;
    private ImageView spiv_shown;
    /**
     * Toggled by the eye control; its current value decides which input type the next tap applies,
     * after which it flips.
     */
    private Boolean isShowPassword = false;
    private LinearLayout spll;
    private TextView tv_xieyi, tv_Login;
    private CheckBox cb_registered;
    private LinearLayout llFanhui, xieyi_ll_url;
    /**
     * Seconds left before the code button can be used again; lowered by the handler and reset to
     * 60 when it reaches zero.
     */
    private int countdown = 60;
    /**
     * Message code the handler acts on; messages with any other what value are ignored.
     */
    private static final int THE_COUNTDOWN = 1;

    /**
     * Filled from the inputs only when the register button is tapped, and read by
     * registeredRequest.
     */
    private String mCode, phone, mPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field in view by shifting the window instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_registered);

        // initViews must run first because initData attaches listeners to the views it looks up.
        initViews();
        initData();

    }

    protected void initViews() {
        cb_registered = findViewById(R.id.cb_registered);
        // The agreement box starts ticked, so registration is blocked only if the user unticks it.
        cb_registered.setChecked(true);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        tv_Login = findViewById(R.id.tv_Login);

        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPass = findViewById(R.id.et_pass);
        btnCode = findViewById(R.id.btn_code);
        spll = findViewById(R.id.spll_shown);
        spiv_shown = findViewById(R.id.spiv_shown);
        btnRegistered = findViewById(R.id.btn_registered);
        llFanhui = findViewById(R.id.ll_fanhui);
        xieyi_ll_url = findViewById(R.id.xieyi_ll_url);

        llFanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens login on top of this screen without finishing it.
                startActivity(new Intent(RegisteredActivity.this, LoginActivity.class));
            }
        });
    }

    private void initData() {

        // The loading dialog is closed by either callback of the request below.
        DialogUtil.showLoadingDialog(this);
        // Keys and values are paired by position, so both arrays must keep the same length and
        // order.
        String[] mKeyArray = new String[]{"mod", "action"};
        String[] mValuesArray = new String[]{"register", "index"};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", mKeyArray, mValuesArray, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();

                // A status of "0" hides the agreement row; any other value shows it.
                if (data.getDataMapValueByKey("status").equals("0")) {
                    xieyi_ll_url.setVisibility(View.GONE);
                } else {
                    xieyi_ll_url.setVisibility(View.VISIBLE);
                }

                // The title is set now, while the URL is read from the same reply only when the
                // text is tapped.
                tv_xieyi.setText(data.getDataMapValueByKey("title"));
                tv_xieyi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Global.parseUrlShow(data.getDataMapValueByKey("url"), RegisteredActivity.this);

                    }
                });

            }

            @Override
            public void loadError(String errorMsg) {

                DialogUtil.stopDialog2();
                showLong(errorMsg);

            }
        });


        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCode();

            }
        });


        btnRegistered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inputs are copied into fields at tap time, so registeredRequest sends exactly
                // what was on screen at that tap.
                mPass = etPass.getText().toString();
                phone = etPhone.getText().toString();
                mCode = etCode.getText().toString();
                // Checks stop at the first failure, so only one toast shows; with both phone and
                // code empty, only the phone message appears. Text is not trimmed, so spaces count
                // as content.
                if (phone.isEmpty()) {

                    Toast.makeText(RegisteredActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();

                } else if (mCode.isEmpty()) {

                    Toast.makeText(RegisteredActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();

                } else if (mPass.isEmpty()) {
                    Toast.makeText(RegisteredActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();

                } else if (!cb_registered.isChecked()) {
                    Toast.makeText(RegisteredActivity.this, "请先同意服务协议！", Toast.LENGTH_SHORT).show();

                } else {
                    registeredRequest();

                }
            }
        });

        spll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the eye image and the input type together, then flips the flag
                // for the next tap.
                if (isShowPassword) {//true 显示密码
                    spiv_shown.setImageResource(R.drawable.open_your_eyes);
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowPassword = false;
                } else {//false 隐藏密码
                    spiv_shown.setImageResource(R.drawable.close_your_eyes);
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPassword = true;

                }
            }
        });

        xieyi_ll_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row opens the agreement as its title does, once the address is loaded.
                tv_xieyi.performClick();
            }
        });

    }

    private void registeredRequest() {
        DialogUtil.showLoadingDialog(this);

        String[] mKeyArray = new String[]{"mod", "action", "phone", "pass", "code", "only_id"};
        // The only_id value comes from the global settings' getEncryption result.
        String[] mValuesArray = new String[]{"register", "register", phone, mPass, mCode, Global.getSpGlobalUtil().getEncryption()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", mKeyArray, mValuesArray, mhandler, new GetHtmlRunnable.CallBack() {


            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // The returned id becomes the active login user before the profile fields are
                // saved.
                Global.changeLoginUser(data.getDataMapValueByKey("id"));
                SharePreferenceUserUtil spu = Global.getSpUserUtil();
                spu.setCredUserId(data.getDataMapValueByKey("id"));
                spu.setDdleUserId(data.getDataMapValueByKey("uid"));
                spu.setCredUseName(data.getDataMapValueByKey("u_username"));
                spu.setCredUseShowName(data.getDataMapValueByKey("showname"));
                spu.setCredUseMobile(data.getDataMapValueByKey("u_phone"));
                // The u_token value is written to both token slots.
                spu.setCredAc(data.getDataMapValueByKey("u_token"));
                spu.setDdleAc(data.getDataMapValueByKey("u_token"));
                spu.setCredUserPassWrod(data.getDataMapValueByKey("u_trade_password"));
                spu.setCredUserAvatar(data.getDataMapValueByKey("u_avatar"));
                spu.setIsCompany(data.getDataMapValueByKey("is_company"));
                // Clears the re-login flag, so the saved profile counts as a live session.
                spu.setIsNeedReLogin(false);
                Toast.makeText(RegisteredActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                // Result code 2 with the launching intent is posted for whichever screen started
                // this one.
                setResult(2, getIntent());

                Intent intent = new Intent(RegisteredActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, this one included, so
                // Back from home does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            @Override
            public void loadError(String errorMsg) {
                DialogUtil.stopDialog();
                Toast.makeText(RegisteredActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

            }
        });
    }


    private void verificationCode() {


        Log.e("TAG", "11111111");
        // A local copy of the phone is read here, so the field used at register time is not
        // touched; an empty phone is sent as it is.
        String phone = etPhone.getText().toString();
        String[] mKeyArray = new String[]{"mod", "action", "phone"};
        String[] mValuesArray = new String[]{"register", "sendCode", phone};
        // Disabled while the request is out, so a second tap sends no second request.
        btnCode.setEnabled(false);
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", mKeyArray, mValuesArray, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                Toast.makeText(RegisteredActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();


                // The button shows its waiting look once the server accepts the code request.
                btnCode.setBackgroundResource(R.drawable.shape_but_noyzm);
                btnCode.setEnabled(false);
                btnCode.setTextColor(Color.parseColor("#000000"));
                // Starts the countdown at once: the first message drops 60 to 59 with no delay.
                handler.sendEmptyMessage(THE_COUNTDOWN);


            }

            @Override
            public void loadError(String errorMsg) {
                Toast.makeText(RegisteredActivity.this, "验证码请求错误" + errorMsg, Toast.LENGTH_SHORT).show();
                // Re-enables the button so the user can retry after a failed request.
                btnCode.setEnabled(true);

            }
        });
    }


    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * run on the main thread, where the button can be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case THE_COUNTDOWN:
                    // Each message lowers the count, then reschedules itself one second later
                    // while the count is nonzero: 60 becomes 59 at once, 58 a second later, and
                    // about 59 seconds after the start it reaches zero.
                    countdown--;
                    if (countdown != 0) {
                        btnCode.setText("重新获取" + countdown + "秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    } else {
                        // At zero the button is restored and the count is reset to 60 for the next
                        // request; no further message is scheduled.
                        btnCode.setText("获取验证码");
                        btnCode.setBackgroundResource(R.drawable.shape_but_yzm);
                        btnCode.setEnabled(true);
                        btnCode.setTextColor(Color.parseColor("#ff0000"));
                        countdown = 60;
                    }
                    break;
            }
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        handler.removeMessages(THE_COUNTDOWN);
    }
}
