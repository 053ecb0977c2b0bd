/*
 * Shows a phone-and-password login screen, sends the credentials to the server and, on success,
 * stores the returned user fields in the user preferences and restarts into HomeActivity as a
 * fresh task. onCreate sets up the window, registers a KeyBoardHelper listener, wires the views in
 * initViews and their handlers in initData, then records the bottom block's height once it is laid
 * out. The keyboard listener compares that height with the keyboard height to decide between
 * hiding the bottom block and pulling the content up with a negative top margin. Registration is
 * started for a result, so a finished sign-up can close this page too.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.bean.KeyBoardHelper;

public class LoginActivity extends  CommonActivity{
    public static final int CLOSE_OGIN_PAGE = 1; //关闭登录页面




    private EditText et_account, et_password;
    private ImageView iv_shown;// 密码显示
    private LinearLayout ll_shown;
    private Button btn_login;   //登录
    private TextView tv_registered, tv_forget; //注册，忘记密码
    private Boolean isShowPassword = false;
    private LinearLayout ll_login;
    private LinearLayout ll_fanhui;
    private KeyBoardHelper boardHelper;
    private LinearLayout layoutBottom;
    private  LinearLayout layoutContent;
    private int bottomHeight;   //layoutBottom的原始高度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode stops the window from resizing when the keyboard opens, so the keyboard
        // listener below is what rearranges the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login2);
        // The helper is started here and stopped in onDestroy. Its listener uses layoutBottom,
        // layoutContent and bottomHeight, which are set further down in this method.
        boardHelper = new KeyBoardHelper(this);
        boardHelper.onCreate();
        boardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);

        initViews();
        initData();

        layoutBottom = (LinearLayout) findViewById(R.id.ll_login2);
        layoutContent = (LinearLayout) findViewById(R.id.ll_login3);
        
        //layoutBottom 布局完成后记录该view的原始高度
        layoutBottom.post(new Runnable() {
            @Override
            public void run() {
                // The height is 0 before the first layout pass, so it is read in a posted
                // runnable. Until then bottomHeight stays 0, and a keyboard pop in that window
                // takes the top-margin branch.
                bottomHeight = layoutBottom.getHeight();
            }
        });

    }

    private void initViews(){
        ll_fanhui = (LinearLayout) findViewById(R.id.ll_fanhui);
        ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });

        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        ll_shown = (LinearLayout) findViewById(R.id.ll_shown);
        et_account = (EditText) findViewById(R.id.et_account);
        // The account field takes a phone number, matching the "phone" key it is sent under in
        // login1.
        et_account.setInputType(InputType.TYPE_CLASS_PHONE);

        et_password = (EditText) findViewById(R.id.et_password);
        iv_shown = (ImageView) findViewById(R.id.iv_shown);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_registered = (TextView) findViewById(R.id.tv_registered);
        tv_forget = (TextView) findViewById(R.id.tv_forget);

    }

    private void initData() {
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isNull();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNull();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNull();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isNull();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNull();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNull();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = et_account.getText().toString();
                String password = et_password.getText().toString();
                // Only zero-length input is rejected; a value made of spaces passes this check and
                // is sent as typed.
                if (account.isEmpty() || password.isEmpty()){
                    Toast.makeText(LoginActivity.this,"用户名或密码不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    login1(account,password);   //调用登录接口 接口 传参 值
                }
            }
        });

        ll_shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the input type and the eye icon. The flag is true after the
                // masked type was applied, so the next tap shows the text, and false after the
                // visible type was applied. Starting from false, the first tap masks the field.
                if(isShowPassword ){
                    iv_shown.setImageResource(R.drawable.open_your_eyes);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_URI);
                    isShowPassword = false;
                } else {
                    iv_shown.setImageResource(R.drawable.close_your_eyes);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPassword = true;
                }
            }
        });

        tv_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is what onActivityResult checks to recognise the return from
                // registration.
                Intent intent= new Intent(LoginActivity.this,RegisteredActivity.class);
                startActivityForResult(intent,1);
            }
        });

        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        Intent intent = new Intent(LoginActivity.this, ForGetPassWord.class);
                        // The current account text, which may be empty, is handed over as
                        // "phonenum" so the reset page can start from it.
                        intent.putExtra("phonenum", et_account.getText().toString());
                        startActivity(intent);

            }
        });
    }

    private void isNull(){
        String account = et_account.getText().toString();
        String password = et_password.getText().toString();
        if (account.isEmpty() || password.isEmpty()){

        } else {

        }
    }


    //登录接口
    private void login1(String account,String password){
        DialogUtil.showLoadingDialog(this);
        // keys and vals are parallel arrays: each value is sent under the key at the same index,
        // so both must keep the same order and length.
        String[] keys = new String[]{
                "mod", // 模块
                "action", // 活动
                "phone",//手机号
                "pass",//密码
                "only_id"
        };
        String[] vals = new String[]{
                "login",
                "login",
                account,//手机号
                password,//密码
                Global.getSpGlobalUtil().getEncryption()
        };

        // The request is handed to ThreadPoolUtils together with mhandler, and both callbacks
        // dismiss the loading dialog shown above.
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/",keys,vals,mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata hdo) {
                DialogUtil.stopDialog();
                //切换用户信息
                Global.changeLoginUser(hdo.getDataMapValueByKey("id"));

                // Every field is copied exactly as returned; u_token is saved twice, once as the
                // Cred token and once as the Ddle token.
                SharePreferenceUserUtil spu = Global.getSpUserUtil();

                spu.setCredUserId(hdo.getDataMapValueByKey("id"));
                spu.setDdleUserId(hdo.getDataMapValueByKey("uid"));
                spu.setCredUseName(hdo.getDataMapValueByKey("u_username"));
                spu.setCredUseShowName(hdo.getDataMapValueByKey("showname"));
                spu.setCredUseMobile(hdo.getDataMapValueByKey("u_phone"));
                spu.setCredAc(hdo.getDataMapValueByKey("u_token"));
                spu.setDdleAc(hdo.getDataMapValueByKey("u_token"));
                spu.setCredUserPassWrod(hdo.getDataMapValueByKey("u_trade_password"));//u_trade_password交易密码
                spu.setCredUserAvatar(hdo.getDataMapValueByKey("u_avatar"));
                spu.setIsCompany(hdo.getDataMapValueByKey("is_company"));


                //更改登录状态
                spu.setIsNeedReLogin(false);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                Intent intent = LoginActivity.this.getIntent();
                // Result code 2 is put on the intent this page was started with before
                // HomeActivity is launched.
                LoginActivity.this.setResult(2, intent);
                Intent intent1 = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task and removes the
                // existing task's activities, this one included.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent1);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                // The server's error text is shown as is, and the fields keep their input for
                // another try.
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //记得调用，否则无法停止检测
        boardHelper.onDestory();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only registration (request code 1) returning code 2 is handled. This page then passes
        // code 3 to its own caller and closes.
        if(requestCode== 1) {
            if(resultCode== 2){//代表从注册页面跳回来的
                Log.e("TAG","注册页跳回登录页 === ");
                LoginActivity.this.setResult(3, getIntent());
                LoginActivity.this.finish();
            }
        }
    }



    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {

        @Override
        public void OnKeyBoardPop(int keyBoardheight) {
            //当键盘弹出来的时候，隐藏底部布局或动态改变topMargin
            if(bottomHeight > keyBoardheight){
                // A keyboard shorter than the bottom block is absorbed by taking that block out of
                // the layout.
                layoutBottom.setVisibility(View.GONE);
            }else {
                // Otherwise the content is pulled up by the difference as a negative top margin.
                // For example, bottomHeight 200 and a keyboard of 700 give a topMargin of -500.
                int distance = bottomHeight - keyBoardheight;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    layoutParams.topMargin = distance;
                    layoutContent.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void OnKeyBoardClose(int oldKeyBoardheight) {
            // Closing undoes either change OnKeyBoardPop made: the bottom block is shown again and
            // the top margin goes back to 0.
            if(layoutBottom.getVisibility() != View.VISIBLE){
                //当键盘隐藏的时候
                layoutBottom.setVisibility(View.VISIBLE);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
            // The params are reapplied only when the margin is non-zero, which avoids a relayout
            // when nothing changed.
            if(layoutParams.topMargin != 0){
                layoutParams.topMargin = 0;
                layoutContent.setLayoutParams(layoutParams);
            }

        }
    };

}
