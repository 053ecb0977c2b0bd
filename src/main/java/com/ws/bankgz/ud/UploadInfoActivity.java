/*
 * Runs a multi-step identity check whose next step is decided by the server. initData calls the
 * "ocrface"/"index" action with tag and extid and stores msg, btnmsg, fun_type, orderid and ising.
 * changeIdState then repaints the status image and button. Pressing the button runs doAction,
 * which by fun_type finishes, starts the ID-card OCR or simple face check through AuthBuilder,
 * opens IdentityInputActivity for manual entry, or asks for a new orderid. Each result is posted
 * to the "upresult" action, and initData is called again to learn the next step. After a face
 * result, refresh polls initData every two seconds until the server reports fun_type "0" with
 * ising "0" or the screen is left.
 */
package com.ws.bankgz.ud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.google.gson.Gson;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.bean.UDIDFaceSimpleResult;
import com.ws.bankgz.bean.UDIDResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UploadInfoActivity extends CommonActivity {

    private ImageView iv_state;
    private ImageView iv_left;
    private TextView tv_state;
    private Button bt_action;
    private String orderid;
    private String extid;
    /**
     * Holds result_auth from the face check and is sent as "status" by uploadIdState.
     */
    private String state = ""; // 状态码
    private String mIdNo = "";
    private String mIdName = "";
    private String oid_authorder;
    /**
     * pub_key and ddleurl are passed unchanged to both AuthBuilder constructors.
     */
    private String pub_key = "YOUR_PUB_KEY";
    private String ddleurl = "https://api.example/YouDunCallback-personInfo.html";
    private UDIDResult udidResult;
    private String tag;
    private String _e = "";
    private String msg = "";
    private String btnmsg = "";
    private String fun_type = "";
    private String type;
    /**
     * Latest card data. The OCR listener sets it, the edited copy from IdentityDetailsActivity
     * replaces it, and it is cleared after a face check.
     */
    private UDIDResult mUdidResult;
    /**
     * Server flag. When it is "1", changeIdState shows the in-progress image, and polling stops
     * only once it is "0".
     */
    private String ising = "";
    private static final int REQUESTCODE = 1;
    HashMap<String, Object> map;
    /**
     * Set after regetorderid succeeds, so that the next changeIdState runs doAction once without a
     * tap, then it is reset.
     */
    private Boolean statas = false;
    /**
     * True while runnable is scheduled on handler. It stops refresh from starting a second chain
     * and tells the exit paths to cancel the pending one.
     */
    private boolean is_runing_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_check);
        initView();
        // tag and extid go into every request. Missing extras fall back to fixed defaults so those
        // parameters are never null.
        if (getIntent().hasExtra("tag")) {
            tag = getIntent().getStringExtra("tag");
        } else {
            tag = "renzheng";
        }
        if (getIntent().hasExtra("extid")) {
            extid = getIntent().getStringExtra("extid");
        } else {
            extid = "0";
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        bt_action = (Button) findViewById(R.id.bt_action);
        iv_state = (ImageView) findViewById(R.id.iv_state);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // The back arrow cancels any pending poll before finishing, so initData is not called
        // again for a closing screen.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_runing_refresh&&runnable!=null){
                      DialogUtil.stopDialog2();
                    handler.removeCallbacks(runnable);
                    is_runing_refresh = false;
                }
                finish();
            }
        });
        tv_state = (TextView) findViewById(R.id.tv_state);
        // Passing this works because the activity is an OnClickListener. Clicks reach the onClick
        // override below.
        bt_action.setOnClickListener(this);
    }

    /**
     * Every call shows the loading dialog, and both callbacks dismiss it. Polling, uploads and
     * regetorderid all come back through here to reload the step.
     */
    private void initData() {
        DialogUtil.showLoadingDialogOnActivity(this);
        String[] keys = {"mod", "action", "tag", "extid", "u_token"};
        String[] values = new String[]{"ocrface", "index", tag, extid, Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, values, mhandler,
                new DefaultCallBack() {
                    @Override
                    public void loadSuccess(final Httpbackdata backdata) {
                        super.loadSuccess(backdata);
                        DialogUtil.stopDialog2();
                        msg = backdata.getDataMapValueByKey("msg");
                        btnmsg = backdata.getDataMapValueByKey("btnmsg");
                        fun_type = backdata.getDataMapValueByKey("fun_type");
                        orderid = backdata.getDataMapValueByKey("orderid");
                        ising = backdata.getDataMapValueByKey("ising");
                        // The UI is repainted before the name and number are read, so
                        // changeIdState sees the new fun_type, msg and btnmsg.
                        changeIdState(); // 更新ui
                        // Only the face step ("2") receives the name and card number from the
                        // server. Other steps keep whatever mIdName and mIdNo already hold.
                        if (fun_type.equals("2")){
                            mIdName = backdata.getDataMapValueByKey("real_name");
                            mIdNo = backdata.getDataMapValueByKey("id_card");
                        }
                        // This is the stop condition for polling. For example, after a face upload
                        // a reply with ising "1" keeps the two-second chain alive, and a reply
                        // with fun_type "0" and ising "0" removes the pending runnable.
                        if (fun_type.equals("0")&&ising.equals("0")
                                &&is_runing_refresh&&runnable!=null){
                            DialogUtil.stopDialog2();
                            handler.removeCallbacks(runnable);
                            is_runing_refresh = false;
                        }
                    }
                    @Override
                    public void loadError(String error) {
                        super.loadError(error);
                        DialogUtil.stopDialog2();
                    }
                });
    }

    /**
     * Uses the orderid from the last initData reply. The listener parses the returned JSON into
     * UDIDResult.
     */
    private void startIdcheck() {
        // 身份证拍摄识别
        AuthBuilder authBuilder1 = new AuthBuilder(orderid, pub_key, ddleurl, new OnResultListener() {
            @Override
            public void onResult(String data) {
                DialogUtil.stopDialog2();
                // 获取后台返回的json字符串
                Gson gson = new Gson();
                udidResult = gson.fromJson(data, UDIDResult.class); // 身份证识别结果
                mUdidResult = udidResult;
                // Only when ret_code is "000000" and both name and number are non-empty does it
                // open the details screen under request code 4. Otherwise nothing further happens
                // beyond closing the dialog.
                if (mUdidResult.getRet_code().equals("000000")) {
                    mIdName = mUdidResult.getId_name();
                    mIdNo = mUdidResult.getId_no();
                    if (mIdName != null && !mIdName.equals("") && mIdNo != null && !mIdNo.equals("")) {
                        // 跳转二要素鉴别界面
                        Intent intent = new Intent(UploadInfoActivity.this, IdentityDetailsActivity.class);
                        intent.putExtra("udidResult", mUdidResult);
                        startActivityForResult(intent, 4);
                    }
                }
            }
        });
        authBuilder1.isHandOcr(false);// 开启拍照
        authBuilder1.idSingleRecognize(this);
    }

    /**
     * Posts the upload 500 ms later on mhandler. id_name and id_no come from the arguments, and
     * every other card field comes from mUdidResult.
     */
    private void checkID(final String id_name, final String id_no, final UDIDResult udidResult) {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showLoadingDialogOnActivity(UploadInfoActivity.this);
                // The values are concatenated into one query string for getHtmlFromServer, unlike
                // the key/value arrays used elsewhere. Only start_card and the two card image URLs
                // are percent-encoded, and the other fields are appended as they are.
                String     url = "&mod=ocrface&action=upresult&tag="
                        + tag + "&extid=" + extid + "&funtype="
                        + fun_type + "&orderid=" + orderid;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    stringBuilder.append(url);
                    stringBuilder.append("&u_token=").append(Global.getUtoken()).append("&addr_card=").append(mUdidResult.getAddr_card());
                    stringBuilder.append("&branch_issued=").append(mUdidResult.getBranch_issued());
                    stringBuilder.append("&date_birthday=").append(mUdidResult.getDate_birthday());
                    stringBuilder.append("&flag_sex=").append(mUdidResult.getFlag_sex());
                    stringBuilder.append("&id_name=").append(id_name);
                    stringBuilder.append("&id_no=").append(id_no);
                    stringBuilder.append("&oid_authorder=").append(oid_authorder);
                    stringBuilder.append("&start_card=").append(URLEncoder.encode(mUdidResult.getStart_card(), "utf-8"));
                    stringBuilder.append("&state_id=").append(mUdidResult.getState_id());
                    stringBuilder.append("&url_backcard=").append(URLEncoder.encode(mUdidResult.getUrl_backcard(), "utf-8"));
                    stringBuilder.append("&url_frontcard=").append(URLEncoder.encode(mUdidResult.getUrl_frontcard(), "utf-8"));
                    stringBuilder.append("&ret_code=").append(mUdidResult.getRet_code());
                    stringBuilder.append("&ret_msg=").append(mUdidResult.getRet_msg());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                      DialogUtil.stopDialog2();
                    initData();
                }
                // On success initData fetches the next step. On error the message is shown and the
                // current step stays in place.
                getHtmlFromServer("https://api.example/api.php/", stringBuilder.toString(), new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata backdata) {
                        super.loadSuccess(backdata);
                          DialogUtil.stopDialog2();
                        initData();
                    }

                    @Override
                    public void loadError(String error) {
                        super.loadError(error);
                        DialogUtil.stopDialog2();
                        showLong(error);
                    }
                });
            }
        }, 500);
    }

    /**
     * The SDK compares the face with the given name and card number.
     */
    private void startSimpleFaceAuth(final String id_name, final String id_no) {
        // 简版人脸识别
        AuthBuilder authBuilder = new AuthBuilder(orderid, pub_key, ddleurl, new OnResultListener() {
            @Override
            public void onResult(final String data) {
                // 获取后台返回的json字符串
                Gson gson = new Gson();
                UDIDFaceSimpleResult udidFaceResult = gson.fromJson(data, UDIDFaceSimpleResult.class); // 人脸识别结果
                udidFaceResult.getRet_code();
                // result_auth is the only value taken from the face result, and uploadIdState
                // sends it as "status".
                state = udidFaceResult.getResult_auth();
                uploadIdState(); // 上传识别结果
                // Clearing happens after the upload has been started. uploadIdState reads only
                // state, orderid, tag, extid and fun_type, so the request is unaffected. The
                // fun_type "2" reply refills the name and number.
                mUdidResult = null;
                mIdName = null;
                mIdNo = null;
            }
        });
        authBuilder.setIDCard(id_name,id_no);
        authBuilder.faceAuthSimple(UploadInfoActivity.this);

    }

    /**
     * The button is disabled and relabelled while the request runs, so a second tap cannot send
     * the result twice.
     */
    private void uploadIdState() {
        DialogUtil.showLoadingDialogOnActivity(this);
        bt_action.setText("请稍等");
        bt_action.setEnabled(false);
        String[] keys = {"mod", "action", "status", "u_token", "orderid", "tag", "extid", "funtype"};
        String[] values = new String[]{"ocrface", "upresult", state, Global.getUtoken(), orderid, tag, extid, this.fun_type};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, values, mhandler,
                new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata backdata) {
                        super.loadSuccess(backdata);
                           DialogUtil.stopDialog2();
                        bt_action.setEnabled(true);
                        // Success reloads the step and starts polling, because the server may
                        // still be processing the face result.
                        initData(); //做完之后重新刷新
                        refresh();  //打开刷新
                    }

                    @Override
                    public void loadError(String error) {
                        super.loadError(error);
                        DialogUtil.stopDialog2();
                        bt_action.setEnabled(true);
                        // On error the button text returns to btnmsg from the last reply, so the
                        // user can retry.
                        bt_action.setText(btnmsg);
                        showLong(error);
                        Logger.e("jiushita", error);
                    }
                });

    }

    /**
     * The runnable is created once and reused. Because handler.removeCallbacks must be given that
     * same instance, the back arrow, back key and onDestroy can cancel it. Each run calls initData
     * and then reposts itself 2000 ms later.
     */
    private void refresh() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    initData();
                    //每两秒执行一次runnable.
                    handler.postDelayed(runnable, 2000);
                }
            };
        }
        // The flag keeps a single chain. A second refresh call while polling sees true and
        // schedules nothing extra.
        if (!is_runing_refresh){
            handler.postDelayed(runnable, 2000);
            is_runing_refresh = true;
        }
    }

    /**
     * handleMessage does nothing here. The handler only runs runnable through postDelayed on the
     * looper of the thread that built the activity.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private Runnable runnable;

    /**
     * The checks are independent ifs, so ising "1" together with a fun_type both apply and the
     * later image wins. For example, ising "1" with fun_type "2" ends on renlian_yz. An unknown
     * fun_type with ising "0" leaves the screen unchanged.
     */
    private void changeIdState() {
        DialogUtil.stopDialog2();
        if (ising.equals("1")) {
            tv_state.setText(msg);
            iv_state.setBackgroundResource(R.mipmap.yzing);
            bt_action.setText(btnmsg);
        }
        if (fun_type.equals("0")) {
            tv_state.setText(msg);
            iv_state.setBackgroundResource(R.mipmap.yz_pass);
            bt_action.setText(btnmsg);
        }
        if (fun_type.equals("1")||fun_type.equals("3")) {
            tv_state.setText(msg);
            iv_state.setBackgroundResource(R.mipmap.id_yz);
            bt_action.setText(btnmsg);
        }
        if (fun_type.equals("2")) {
            tv_state.setText(msg);
            iv_state.setBackgroundResource(R.mipmap.renlian_yz);
            bt_action.setText(btnmsg);
        }
        if (fun_type.equals("4")) {
            tv_state.setText(msg);
            iv_state.setBackgroundResource(R.mipmap.id_check_nopass);
            bt_action.setText(btnmsg);
        }
        // After regetorderid, this continues straight into the new step and clears the flag, so it
        // fires once.
        if (statas) {
            doAction();
            statas = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_action:
                doAction();
                break;
            default:
                break;
        }
    }

    /**
     * Any other fun_type finishes the screen, including the initial empty string if the button is
     * pressed before the first reply arrives.
     */
    private void doAction() {

        if (fun_type.equals("0")) {
            finish();
        } else if (fun_type.equals("1")) {
            //身份证拍摄识别
            startIdcheck();
        } else if (fun_type.equals("2")) {
            //人脸识别
            startSimpleFaceAuth(mIdName, mIdNo);

        } else if (fun_type.equals("3")) {
            // 手输姓名和身份号码
            Intent intent = new Intent(this, IdentityInputActivity.class);
            // Request code 4 is shared with the details screen, and onActivityResult separates
            // them by result codes 2 and 3.
            startActivityForResult(intent, 4);
        } else if (fun_type.equals("4")) {
            // 重新获取orderid
            regetorderid();
        } else {
            finish();
        }

    }

    /**
     * Closes the dialog when the base class reports a load error.
     */
    @Override
    protected void onLoadStrError(String errorMsg, int apiVal) {
        super.onLoadStrError(errorMsg, apiVal);
        DialogUtil.stopDialog2();
    }

    /**
     * If the user backs out of either child screen, the result code is neither 2 nor 3, so nothing
     * is uploaded and the current step stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 2) {
            mUdidResult = (UDIDResult) data.getSerializableExtra("mUdidResult");
            mIdName = mUdidResult.getId_name();
            mIdNo = mUdidResult.getId_no();
            // oid_authorder is taken from the edited object because checkID reads the field rather
            // than an argument.
            oid_authorder = mUdidResult.getOid_authorder();
            checkID(mIdName, mIdNo, mUdidResult);
        }
        if (requestCode == 4 && resultCode == 3) {
            String id_name = data.getStringExtra("mIdName");
            String id_no = data.getStringExtra("mIdNo");
            uploadName(id_name,id_no);
        }
    }

    /**
     * Sends the typed name and number with the current orderid and fun_type after 500 ms. Success
     * reloads the step, and an error only shows the message.
     */
    private void uploadName(final String id_name, final String id_no) {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showLoadingDialogOnActivity(UploadInfoActivity.this);
                String[] keys = {"mod", "action", "u_token", "orderid", "id_name", "id_no",
                        "funtype", "tag", "extid"};
                String[] values = new String[]{"ocrface", "upresult", Global.getUtoken(), orderid, id_name, id_no,
                        fun_type, tag, extid};
                ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, values, mhandler,
                        new DefaultCallBack() {
                            @Override
                            public void loadSuccess(Httpbackdata backdata) {
                                super.loadSuccess(backdata);
                                  DialogUtil.stopDialog2();
                                initData(); //做完之后重新刷新
                            }

                            @Override
                            public void loadError(String error) {
                                super.loadError(error);
                                DialogUtil.stopDialog2();
                                showLong(error);
                            }
                        });
            }
        }, 500);
    }

    /**
     * Asks the server for a fresh orderid. Success sets statas before initData, so the reply both
     * repaints the screen and starts the next step.
     */
    private void regetorderid() {
        DialogUtil.showLoadingDialogOnActivity(this);
        String[] keys = {"mod", "action", "u_token", "funtype", "tag", "extid"};
        String[] values = new String[]{"ocrface", "regetorderid", Global.getUtoken(), fun_type, tag, extid};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, values, mhandler,
                new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata backdata) {
                        super.loadSuccess(backdata);
                          DialogUtil.stopDialog2();
                        statas = true;
                        initData();
                    }

                    @Override
                    public void loadError(String error) {
                        super.loadError(error);
                        DialogUtil.stopDialog2();
                        showLong(error);
                    }
                });
    }

    /**
     * The back key does the same cleanup as the back arrow before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_runing_refresh&&runnable!=null){
                  DialogUtil.stopDialog2();
                handler.removeCallbacks(runnable);
                is_runing_refresh = false;
            }
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling ends with the screen, however it was closed.
        handler.removeCallbacks(runnable);
    }
}
