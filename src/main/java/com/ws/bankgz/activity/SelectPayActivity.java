/*
 * Lets the user pay for one order through Alipay, WeChat or UnionPay. On create it posts the
 * incoming order_id to the server and builds order_id_cg from the reply, then fills the header and
 * the list of payment methods. pay_impront reads the picked row's "id" and sends order_id_cg plus
 * that id to the server for channel-specific payment data, then hands it to that channel's SDK.
 * UnionPay results come back through onActivityResult and Alipay results through mHandler. Both
 * set PAYMENT_STATUS before showdialog, whose OK button reports the status to PayUtils.onReturn
 * and closes the page. WeChat finishes right after sending its request.
 */
package com.ws.bankgz.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.cylezo.view.WsViewTools;
import com.cylezo.view.activity.WsListViewActivity;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.Config;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.utils.PayResult;
import com.ws.bankgz.utils.PayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 *
 */
public class SelectPayActivity extends WsListViewActivity {

    //选择支付方式的head布局
    private View mhead;

    /**
     * order_id comes from the launching intent; order_id_cg is built only in initdata's success
     * callback and is the order key all three payment requests send, so no payment request can
     * carry it before that callback has run; tn holds the UnionPay trade number.
     */
    private String order_id,order_id_cg,tn;
    // 银联模式
    private final String mMode = "01";
    //支付成功
    private final int PAY_SUCCESS = 1;
    //支付失败
    private final int PAY_FAILURE = 2;
    //支付取消
    private final int PAY_CANCELLATION = 3;
    //支付状态
    private int PAYMENT_STATUS = PAY_CANCELLATION;
    /**
     * Created once in onCreate with Config.WX_APP_ID and read only by wechatpay.
     */
    IWXAPI api;
    /**
     * Tags the message the Alipay worker thread posts so mHandler's switch can pick it out; it
     * shares the value 3 with PAY_CANCELLATION but the two are compared in unrelated places.
     */
    private static final int SDK_PAY_FLAG = 3;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

        }
    };
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID,true);
        // When the extra is missing, order_id stays null and is sent to the server that way.
        if (getIntent().hasExtra("order_id")) {
            order_id = getIntent().getStringExtra("order_id");
        }
        getWsWiewDelegate().setHeadercenter("支付中心");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);


        // Inflated once with no parent; it is attached as the list header only after the order
        // request succeeds.
        mhead = LayoutInflater.from(this).inflate(R.layout.activity_head_paycenter, null);
        initdata();
    }

    public  void initdata(){
        //支付，生成订单号
        String[] keys = new String[]{"mod", "action", "u_token", "order_id"};
        String[] vals = new String[]{"Pay_buy", "order", Global.getUtoken(), order_id};
                ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, this.mhandler, new GetHtmlRunnable.CallBack()  {
                    @Override
                    public void loadSuccess(Httpbackdata datas) {
                        // The server's "cg" and "order_id" values are joined with no separator,
                        // e.g. "CG" and "1001" give "CG1001".
                        order_id_cg = datas.getDataMapValueByKey("cg")+datas.getDataMapValueByKey("order_id");
                        Logger.e("paytest",order_id_cg+">>"+pay_id);
                        // The header is added before it is rendered, so the data map fills the
                        // view that is already on the list; each row is then built from
                        // item_selectpay with its own map.
                        addHeader(mhead);
                        WsViewTools.renderView(SelectPayActivity.this, mhead, datas.getDataMap());
                        renderView(datas.getDataMap());
                        initAdapterData(datas.getDataListArray(), R.layout.item_selectpay);
                    }

                    @Override
                    public void loadError(String text) {
                        // On failure only the message is shown; no header or rows are added, so no
                        // payment can be started.
                        showLong(text);
                    }
                });
    }
    /**
     * Intentionally empty: a reload request from the base class does nothing here.
     */
    @Override
    public void onReLoadContent() {

    }

    /**
     * Set on every pay_impront call; onActivityResult reads it to tell whether the returning
     * screen came from the UnionPay flow.
     */
    private String pay_id;
    public void   pay_impront(View v, HashMap<String, String> datas){
        pay_id = datas.get("id");
        Logger.e("paytestt",order_id_cg+"sadfsadad"+pay_id);

        // Only ids "1", "2" and "13" start a payment; any other id is logged and ignored.
        if (datas.get("id").equals("1")){
            //支付宝
            zhifubao(pay_id);
        }else if (datas.get("id").equals("2")){
            //微信
            wechatpay(pay_id);
        }else if (datas.get("id").equals("13")){
            //银联
            initDatass(pay_id);
        }
    }

    /**
     * 拿到银联支付的TN
     */
    private void initDatass(String pay_id) {
        // The loading dialog is closed in both callbacks before anything else happens.
        DialogUtil.showLoadingDialog(this);
        String[] keys = new String[]{"mod", "action", "u_token","order_id","payment_id"};
        // Unlike the Alipay and WeChat requests, which use "Pay_payInfo", this one uses the
        // "payinfo" module.
        String[] vals = new String[]{"payinfo", "index", Global.getUtoken(),order_id_cg,pay_id};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // The tn from the reply goes straight to startPayByJAR along with
                // Config.Union_mode; the outcome returns later to onActivityResult.
                tn = data.getDataMapValueByKey("tn");
                //最后一个参数是运行环境
                UPPayAssistEx.startPayByJAR(SelectPayActivity.this, PayActivity.class, null, null, tn,Config.Union_mode);
            }
            @Override
            public void loadError(String text) {
                DialogUtil.stopDialog();
                showLong(text);
            }
        });
    }

    /**
     * 微信支付
     */
    public void wechatpay(String pay_id){
        DialogUtil.showLoadingDialog(this);
        String[] keys = new String[]{"mod", "action", "u_token","order_id","payment_id"};
        String[] vals = new String[]{"Pay_payInfo", "index", Global.getUtoken(),order_id_cg,pay_id};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // When WeChat is not installed, the callback ends here and the page stays open
                // without a message.
                if(WXCanPay()){
                    if(api!=null){
                        //封装微信所需要的参数
                        PayReq req = new PayReq();
                        req.appId = Config.WX_APP_ID;//appid
                        // The PayReq fields are copied one-to-one from the reply keys mch_id,
                        // prepay_id, nonce_str, timestamp and sign; only appId and packageValue
                        // are fixed on the client.
                        req.partnerId = data.getDataMapValueByKey("mch_id");
                        req.prepayId = data.getDataMapValueByKey("prepay_id");
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = data.getDataMapValueByKey("nonce_str");
                        req.timeStamp = data.getDataMapValueByKey("timestamp");
                        req.sign = data.getDataMapValueByKey("sign");
                        // The app ID is registered right before the request is sent, so a fresh
                        // api instance still works.
                        api.registerApp(Config.WX_APP_ID);
                        api.sendReq(req);
                    }else{
                        showdialog("请安装微信！");
                    }
                    // The page closes right after the request is handed to WeChat, so this
                    // activity never shows a result dialog for WeChat.
                    finish();
                }
            }
            @Override
            public void loadError(String text) {
                DialogUtil.stopDialog();
                showLong(text);
            }
        });
    }

    /**
     * 判断是否安装了微信
     * @return
     */
    public boolean WXCanPay(){
        // Walks every installed package and returns true at the first one named com.tencent.mm; a
        // null list or no match gives false.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null) {
            for(int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if(packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 银联支付的异步回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles results while the last chosen method is "13"; with a null intent it returns
        // before any dialog, so PAYMENT_STATUS keeps its old value.
        if (pay_id.equals("13")){
            String msg = "";
            if (data == null) {
                return;
            }
            // pay_result is compared ignoring case; a value other than success, fail or cancel
            // leaves msg empty, and the dialog shows a blank message with the previous status.
            String pay_result = data.getExtras().getString("pay_result");
            if (pay_result.equalsIgnoreCase("success")) {
                // A success carrying result_data is decided by verify on its "data" and "sign"
                // fields; a success without result_data counts as paid directly.
                if (data.hasExtra("result_data")) {
                    String result_data = data.getExtras().getString(
                            "result_data");
                    JSONObject resultJson;
                    // If result_data is not valid JSON or lacks a key, the exception is swallowed;
                    // msg stays empty and PAYMENT_STATUS is unchanged when the dialog opens.
                    try {
                        resultJson = new JSONObject(result_data);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        //此处的verify，商户需送去商户后台做验签
                        boolean ret = verify(dataOrg, sign, mMode);
                        if (ret) {
                            // 验证通过后，显示支付结果
                            msg = "支付成功！";
                            PAYMENT_STATUS = PAY_SUCCESS;
                        } else {
                            // 验证不通过后的处理
                            msg = "支付失败！";
                            PAYMENT_STATUS = PAY_FAILURE;
                        }
                    } catch (JSONException e) {

                    }
                } else {
                    msg = "支付成功！";
                    PAYMENT_STATUS = PAY_SUCCESS;
                }

            } else if (pay_result.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
                PAYMENT_STATUS = PAY_FAILURE;
            } else if (pay_result.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
                PAYMENT_STATUS = PAY_CANCELLATION;
            }
            showdialog(msg);

        }
    }

    private boolean verify(String msg, String sign64, String mode) {
        // 此处的verify，商户需送去商户后台做验签

        return true;
    }

    /**
     * Because the dialog can't be cancelled, its OK button is the only way out; that button
     * reports whatever PAYMENT_STATUS holds at that moment, so callers must set the status first.
     */
    public void showdialog(String paymsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(paymsg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Logger.e("lmj11111111",PAYMENT_STATUS+"");
                PayUtils.onReturn(PAYMENT_STATUS);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
    /**
     * Same behaviour as showdialog minus the log line; the reported status comes from
     * PAYMENT_STATUS, not from this method's name.
     */
    public void showdialog_successful(String paymsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(paymsg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PayUtils.onReturn(PAYMENT_STATUS);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
    /**
     * Also reports the current PAYMENT_STATUS, whatever it is, then closes the page.
     */
    public void showdialog_failed(String paymsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(paymsg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PayUtils.onReturn(PAYMENT_STATUS);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }


//    支付宝支付
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // mHandler is created with the activity on the main thread, so this switch runs there
            // and can open the result dialog.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Any status other than "9000", a user cancel included, is reported as
                    // PAY_FAILURE and shows the memo from the SDK.
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PAYMENT_STATUS = PAY_SUCCESS;
                        showdialog("支付成功！");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        PAYMENT_STATUS = PAY_FAILURE;
                        showdialog(memo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * No loading dialog is shown for Alipay; the reply's "tn" holds the Alipay order string and
     * "isSandBox" selects the environment.
     */
    private void zhifubao(String pay_id) {
        String[] keys = new String[]{"mod", "action", "u_token","order_id","payment_id"};
        String[] vals = new String[]{"Pay_payInfo", "index", Global.getUtoken(),order_id_cg,pay_id};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                pay(SelectPayActivity.this, data.getDataMapValueByKey("tn"), data.getDataMapValueByKey("isSandBox"));
            }
            @Override
            public void loadError(String text) {
                Toast.makeText(SelectPayActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only "1" switches to sandbox, and that happens before the PayTask is built so the task picks
     * it up.
     */
    private void pay(final CommonActivity activity, final String orderInfo, String isSandBox) {
        //不加这个参数，支付宝就无法开启沙箱测试
        if(isSandBox.equals("1")){
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String orderInfoEncoder = null;
                Map<String, String> result = null;
                try {
                    // The order string arrives URL-encoded and is decoded as UTF-8, e.g. "%3D"
                    // becomes "="; if decoding throws, result stays null and the null map is still
                    // posted.
                    orderInfoEncoder = URLDecoder.decode(orderInfo, "utf-8");
                    result = alipay.payV2(orderInfoEncoder, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The worker thread can't touch views, so the result map travels in a message
                // tagged SDK_PAY_FLAG to mHandler.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // 这里返回值不为支付是否成功的结果，为状态码，为9000则代表支付成功
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // payV2 blocks until the Alipay screen returns, which is why it runs on its own thread
        // rather than the UI thread.
        payThread.start();
    }

}
