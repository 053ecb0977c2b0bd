/*
 * Shows one business item, chosen by the "ywid" extra, as a header, a list of rows and a submit
 * button, all built from a single server response. onResume calls inData every time the page comes
 * back, and inData requests the details and rebuilds every view and listener from the reply. The
 * button calls tijiao, which submits the same ywid and, on success, restarts into HomeActivity as
 * a new task. Taps on the header link and on rows go through Global.parseUrlShow, using URLs taken
 * from the response.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotarizationActivity extends CommonActivity{
    private Button btn_data_s ;

    private WsViewAdapter adapter;          //适配器
    private ArrayList<HashMap<String, String>> listArray;   //结果集
    private ListView listview;          //全局

    /**
     * Stays null when the intent has no "ywid" extra, and is sent as is in both requests.
     */
    private String ywids;//业务id

    private ImageView iv_portrait;  //全局 头像
    private TextView tv_title_s;    //全局 文本内容

    private TextView tv_head_title;//抬头
    private TextView tv_head_right;
    private LinearLayout ll_head_right_link;
    private TextView textView_paomadeng;//跑马灯
    private TextView tv_center;//标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("ywid")){
            ywids = getIntent().getStringExtra("ywid");
        }
        setContentView(R.layout.activity_notarization);
    }

    @Override
    protected void initView() {
        super.initView();
        btn_data_s = (Button) findViewById(R.id.btn_data_s);
        listview = (ListView) findViewById(R.id.listview);

        tv_head_title = (TextView) findViewById( R.id.tv_head_title);
        tv_head_right = (TextView) findViewById( R.id.tv_head_right);

        tv_center = (TextView) findViewById( R.id.tv_center);
        tv_title_s = (TextView) findViewById( R.id.tv_title_s);

        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);

        ll_head_right_link = (LinearLayout) findViewById(R.id.ll_head_right_link);
        // The header link stays hidden until a response with is_show equal to "1" arrives.
        ll_head_right_link.setVisibility(View.GONE);
        textView_paomadeng = (TextView) findViewById( R.id.textView_paomadeng);
        // A marquee TextView only scrolls while it is selected.
        textView_paomadeng.setSelected(true);
    }

    private void inData() {
        DialogUtil.showLoadingDialog(this);

        // Parallel to vals. Action gongzheng fetches the details, while tijiao sends the same keys
        // with action subinfo.
        String[] keys = new String[]{
                "mod", // 模块
                "action", // 活动
                "u_token",
                "ywid"
        };
        String[] vals = new String[]{
                "yw_sqinfo",
                "gongzheng",
                Global.getUtoken(),
                ywids
        };


        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals,mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata hdo) {
                renderView(hdo.getDataMap());
                DialogUtil.stopDialog2();

                // Only the exact string "1" shows the link; any other value hides it again, so a
                // reload can switch it off.
                if (hdo.getDataMapValueByKey("is_show").equals("1")) {
                    ll_head_right_link.setVisibility(View.VISIBLE);
                } else {
                    ll_head_right_link.setVisibility(View.GONE);
                }

                tv_center.setText(hdo.getDataMapValueByKey("title"));
                tv_head_title.setText(hdo.getDataMapValueByKey("head_title"));
                tv_head_right.setText(hdo.getDataMapValueByKey("head_right"));
                tv_title_s.setText(hdo.getDataMapValueByKey("bottom"));
                // The listener captures this response, so the link it opens is always the one from
                // the latest load.
                ll_head_right_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Global.parseUrlShow(hdo.getDataMapValueByKey("head_right_link"), NotarizationActivity.this);
                    }
                });

                listArray = hdo.getDataListArray();
                // Each load builds a new adapter over the returned list and replaces the old one,
                // rather than updating it in place.
                adapter = new WsViewAdapter(
                        NotarizationActivity.this, R.layout.item_data_head, listArray);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each row is a string map, and its qz_url entry is opened the same way as
                        // the header link.
                        Global.parseUrlShow(adapter.getItem(position).get("qz_url"), NotarizationActivity.this);
                    }
                });
//按钮状态
                btn_data_s.setText(hdo.getDataMapValueByKey("btn_title"));
                // Status "0" hides the button, and "1" shows it enabled with the filled background
                // and white text. Any other status updates only the label and leaves visibility
                // and styling as the layout or an earlier load set them.
                if("0".equals(hdo.getDataMapValueByKey("yw_status"))){
                    btn_data_s.setVisibility(View.GONE);
                }else if("1".equals(hdo.getDataMapValueByKey("yw_status"))){
                    btn_data_s.setVisibility(View.VISIBLE);
                    btn_data_s.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                    btn_data_s.setEnabled(true);
                    btn_data_s.setTextColor(Color.parseColor("#ffffff"));
                }

                btn_data_s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tijiao();
                    }
                });
            }
            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                NotarizationActivity.this.showLong(error);
            }
        });
    }


    private void tijiao() {
        DialogUtil.showLoadingDialog(this);

        String[] keys = new String[]{
                "mod", // 模块
                "action", // 活动
                "u_token",
                "ywid"
        };
        String[] vals = new String[]{
                "yw_sqinfo",
                "subinfo",
                Global.getUtoken(),
                ywids
        };


        // Success ignores the reply body and starts HomeActivity with NEW_TASK and CLEAR_TASK,
        // which removes this page. On error the page stays, so the button can be tapped again.
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals,mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata hdo) {
                DialogUtil.stopDialog2();
                Intent intent = new Intent(NotarizationActivity.this,HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                NotarizationActivity.this.showLong(error);
            }
        });
    }

    @Override
    protected void onResume() {
        // Because onResume also follows onCreate, this is the first load as well; onCreate itself
        // makes no request.
        super.onResume();
        //每次回到页面时刷新数据
        inData();
    }
}
