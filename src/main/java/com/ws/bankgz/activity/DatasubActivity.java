/*
 * Shows the submission detail for the record id passed in the "ywid" extra and lets the user act
 * on it. Each onResume calls inData, which requests the "detail" action and rebuilds the screen
 * from the response: the titles, the marquee text, a list whose row layout depends on each row's
 * "type_s" and "bold", and the bottom button, which is styled by "btnStatus" and opens "btnLink".
 * The detail response also supplies money and ywid, which getorder_id later sends to get a payment
 * order. After tijiao succeeds, or a payment succeeds, HomeActivity is started. createContract
 * reloads the detail whether it succeeds or fails.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.utils.PayUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资料提交
 */
public class DatasubActivity extends CommonActivity {
    private ListView listview;
    /**
     * Record id from the launching intent, sent with the detail and subinfo requests; it stays
     * null when the extra is absent.
     */
    private String ywids;
    private ArrayList<HashMap<String, String>> listArray;
    private Button btn_data;
    private TextView tv_title;
    private WsViewAdapter adapter;
    private TextView tv_title_s;
    private TextView textView_paomadeng;
    /**
     * The amount here and ywid below come from the latest detail response, not the intent;
     * getorder_id sends them as fund and orderid, so before any detail load succeeds both are
     * still null.
     */
    private String money;
    private String ywid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("ywid")) {
            ywids =  getIntent().getStringExtra("ywid");
        }
        setContentView(R.layout.activity_ziliaotijiao);
        initViews();
    }

    protected void initViews() {
        btn_data = findViewById(R.id.btn_data);
        // Hidden until a detail response sets its state through btnStatus.
        btn_data.setVisibility(View.GONE);
        listview = findViewById(R.id.listview);
        tv_title = findViewById(R.id.tv_title);
        tv_title_s = findViewById(R.id.tv_title_s);
        textView_paomadeng = findViewById(R.id.textView_paomadeng);
        // Selecting the TextView lets marquee text scroll; its text is set from txt_title on each
        // detail load.
        textView_paomadeng.setSelected(true);
    }
    /**
     * Every successful call creates a new adapter, button style and click listener, replacing the
     * ones from the previous load rather than updating them.
     */
    private void inData(){
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token","ywid"};
        String[] vals = {"yw_sqinfo", "detail", Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                money = data.getDataMapValueByKey("money");
                textView_paomadeng.setText(data.getDataMapValueByKey("txt_title"));
                ywid = data.getDataMapValueByKey("ywid");
                renderView(data.getDataMap());
                listArray=data.getDataListArray();
                adapter= new WsViewAdapter(DatasubActivity.this, listArray, new WsViewAdapter.IWsViewGetLayoutId() {
                    @Override
                    public int getLayoutId(HashMap<String, String> item,  int postion) {
                        // Conditions are tested left to right: "1" gives the head layout, "2" with
                        // bold "0" gives item_data_type, "3" gives item_data_type_s, and "2" with
                        // bold "1" gives item_data_type4; for example type_s "2" with bold "1"
                        // fails the first three tests and lands on item_data_type4, while any
                        // other value such as "5" falls through to item_data_type.
                        return item.get("type_s").equals("1")?R.layout.item_data_head: item.get("type_s").equals("2")&&item.get("bold").equals("0")?R.layout.item_data_type: item.get("type_s").equals("3")?R.layout.item_data_type_s: item.get("type_s").equals("2")&&item.get("bold").equals("1")?R.layout.item_data_type4:R.layout.item_data_type;
                    }
                });
                listview.setAdapter(adapter);
                // Status "3" hides the button and every other value, null included, shows it.
                String btnstatus=data.getDataMapValueByKey("btnStatus");
                if("3".equals(btnstatus)){
                    btn_data.setVisibility(View.GONE);
                }else {
                    btn_data.setVisibility(View.VISIBLE);
                }
                btn_data.setText(data.getDataMapValueByKey("btnTit"));
                tv_title.setText(data.getDataMapValueByKey("title"));
                tv_title_s.setText(data.getDataMapValueByKey("bottom"));
                // Only "0" (disabled, grey text) and "1" (enabled, white text) restyle the button;
                // another visible status such as "2" keeps whatever background and enabled state
                // it already had.
                if("0".equals(btnstatus)){
                    btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                    btn_data.setEnabled(false);
                    btn_data.setTextColor(Color.parseColor("#bbbbbb"));
                }else if("1".equals(btnstatus)){
                    btn_data.setVisibility(View.VISIBLE);
                    btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                    btn_data.setEnabled(true);
                    btn_data.setTextColor(Color.parseColor("#ffffff"));
                }
                // The listener captures this response, so a click always opens the btnLink from
                // the most recent load.
                btn_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.parseUrlShow(data.getDataMapValueByKey("btnLink"),DatasubActivity.this);
                    }
                });
            }
            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog2();
                showLong(errorString);

            }
        });

    }
    /**
     * 提交
     */
    public void tijiao(final HashMap<String, String> oneData) {
        // Posts subinfo for ywids. On success, CLEAR_TASK together with NEW_TASK leaves
        // HomeActivity as the only activity in the task. CLEAR_TASK has no effect without
        // NEW_TASK.
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token","ywid"};
        String[] vals = {"yw_sqinfo", "subinfo", Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata returnData) {
                DialogUtil.stopDialog2();
                showLong("提交成功");
                Intent intent = new Intent(DatasubActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);
            }
        });
    }
    /**
     * 获取订单号并支付
     */
    public void getorder_id(final HashMap<String, String> oneData) {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token","fund","orderid","otype"};
        // otype is fixed at "1"; fund and orderid are the money and ywid fields stored by the last
        // detail load.
        String[] vals = {"Pay_getOrderId", "index", Global.getUtoken(),money,ywid,"1"};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(final Httpbackdata returnData) {
                DialogUtil.stopDialog();
                // The order_id from the response is passed to PayUtils.goToPay, and its callbacks
                // decide what happens next: success clears the task down to HomeActivity, as
                // tijiao does.
                PayUtils.goToPay(DatasubActivity.this, returnData.getDataMapValueByKey("order_id"), new PayUtils.IPayCallback() {
                    @Override
                    public void paySuccess(String payResultMsg) {
                        showLong("支付成功");
                        Intent intent = new Intent(DatasubActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void payFailure(String payResultMsg) {
                        showLong("支付失败");
                    }
                    @Override
                    public void payCancel(String payResultMsg) {
                        showLong("支付失败");
                    }
                });
            }

            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);
            }
        });
    }
    public void createContract(final HashMap<String, String> oneData) {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "c_no"};
        // The contract number is the "function_args" entry of the row map passed in.
        String[] vals = {"yw_sqinfo", "createContract", Global.getUtoken(), oneData.get("function_args")};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(final Httpbackdata returnData) {
                DialogUtil.stopDialog();
                showLong(returnData.getDataMapValueByKey("msg"));
                // The detail is reloaded after both success and error, so the button and rows
                // reflect whatever state the server now reports.
                inData();
            }

            @Override
            public void loadError(String errorString) {
                DialogUtil.stopDialog();
                showLong(errorString);
                inData();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, refreshes the page each time the user returns, for
        // example from a screen opened through btnLink.
        inData();
    }
}
