/*
 * Displays a business authorization detail for the "ywid" given in the intent and lets the user
 * agree to it. inData fetches the detail: its map supplies the button text, a status that decides
 * whether the button is enabled, and the confirmation text "ts". Its list rows fill the ListView,
 * where tapping a row opens that row's "url" through Global.parseUrlShow. Confirming the dialog
 * calls submitAuthorized, which sends the agree request with the same ywid and, on success, greys
 * out and disables the button locally. onRestart repeats inData, so returning to the screen
 * reloads the current status.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同意授权页面
 *
 */
public class AuthorizedContentActivity extends CommonActivity {
    private ListView listview;
    private ArrayList<HashMap<String, String>> listArray;
    private Button btn_data;
    /**
     * Stays null when the intent carries no "ywid" extra; both requests send it.
     */
    private String ywids;
    private WsViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("ywid")) {
            ywids = getIntent().getStringExtra("ywid");
        }

        setContentView(R.layout.activity_ziliaotijiao);
        inData();
    }


    @Override
    protected void initView() {
        super.initView();
        // The load callback writes to these two views, so they must be bound before a response
        // arrives.
        btn_data = (Button) findViewById(R.id.btn_data);
        listview = (ListView) findViewById(R.id.listview);
    }

    private void inData() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "ywid"};
        String[] vals = {"yw_sqdetail", "detail", Global.getUtoken(), ywids};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {

            @Override
            public void loadSuccess(final Httpbackdata data) {
                // renderView receives the detail map; the list, button text and status all come
                // from this same response.
                DialogUtil.stopDialog();
                renderView(data.getDataMap());

                listArray = data.getDataListArray();

                adapter = new WsViewAdapter(AuthorizedContentActivity.this, R.layout.item_data_head, listArray);

                btn_data.setText(data.getDataMapValueByKey("name"));

                listview.setAdapter(adapter);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Global.parseUrlShow(adapter.getItem(position).get("url"), AuthorizedContentActivity.this);
                    }
                });

                // Status "0" shows the grey style and disables the button, "1" shows the active
                // style and enables it; any other value leaves the button as it was.
                if ("0".equals(data.getDataMapValueByKey("status"))) {
                    btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                    btn_data.setEnabled(false);
                } else if ("1".equals(data.getDataMapValueByKey("status"))) {
                    btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement));
                    btn_data.setEnabled(true);
                }

                btn_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // data is captured from this load, so the dialog shows the "ts" text of
                        // the most recent response; Cancel only closes the dialog.
                        new AlertDialog.Builder(AuthorizedContentActivity.this).setTitle("同意授权").setMessage(data.getDataMapValueByKey("ts")).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //提交服务器
                                submitAuthorized();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });


            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * Sends "agree" for ywids; errors appear as a short toast, unlike the long message used by
     * inData.
     */
    private void submitAuthorized() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "ywid"};
        String[] vals = {"yw_shouquan", "agree", Global.getUtoken(), ywids};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                //提交成功
                DialogUtil.stopDialog();
                // The button is updated here without reloading the detail; the next onRestart
                // fetch shows the server's state.
                Toast.makeText(AuthorizedContentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();

                //按钮变灰,已经授权
                btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                btn_data.setEnabled(false);
                btn_data.setText("已授权");
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(AuthorizedContentActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each reload builds a new adapter and replaces the row and button click listeners.
        inData();
    }
}
