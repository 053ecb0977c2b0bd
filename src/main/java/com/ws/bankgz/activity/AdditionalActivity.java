/*
 * Shows the appended-file list for the business id passed as the "ywid" extra, reloading it from
 * the server on every resume and rendering the returned map into a header view and the rows into
 * item_additional. zjfujianadd opens a dialog that collects a non-empty remark and passes it to
 * zjfujian, which posts an add request and hands the response's "btnLink" value to
 * Global.parseUrlShow.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylezo.view.WsViewTools;
import com.cylezo.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.HashMap;

public class AdditionalActivity extends WsListViewActivity {


    /**
     * Header view inflated in onCreate; since onCreate runs before onResume, it exists before the
     * first list response arrives.
     */
    private View v;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWsWiewDelegate().setHeadercenter("追加文件");
        this.getWsWiewDelegate()
                .setHeaderLeft(R.drawable.left, "返回", null);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        initData();
    }

    private void initData() {
        // keys and vals are parallel arrays: each key is sent with the value at the same index.
        String[] keys = {"mod", "action", "u_token", "ywid"};
        String[] vals = {"zjfujian", "getzjList",Global.getSpUserUtil().getCredAc(), getIntent().getStringExtra("ywid")};
        ThreadPoolUtils.getStrFromServer("https://api.notary.example/api.php/", keys, vals, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        addHeader(v);
                        WsViewTools.renderView(AdditionalActivity.this,v, data.getDataMap());
                        renderView(data.getDataMap());
                        initAdapterData(data.getDataListArray(), R.layout.item_additional);
                        getListView().setDividerHeight(-3);

                    }

                    @Override
                    public void loadError(String error) {
                        // On failure the list shows its empty state and the error text.
                        getWsWiewDelegate().renderEmptyView();
                        showLong(error);
                    }
                });
    }

    private void initViews() {
        v = LayoutInflater.from(this).inflate(R.layout.header_activity_addition, null);



    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onReLoadContent() {

    }

    //追加文件时的dialog弹窗
    private AlertDialog alertdlgbd;
    /**
     * Builds a fresh AlertDialog from the dialog_add layout on each call and keeps it in
     * alertdlgbd so both button listeners can dismiss it.
     */
    public void zjfujianadd(HashMap<String,String>data){
        alertdlgbd =  new AlertDialog.Builder(AdditionalActivity.this).create();
        View view = LayoutInflater.from(AdditionalActivity.this).inflate(R.layout.dialog_add, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        TextView tv_dissm = (TextView) view.findViewById(R.id.tv_dissm);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mark = editText.getText().toString();
                // An empty remark shows a message and leaves the dialog open; otherwise the
                // request starts and the dialog closes.
                if (mark.equals("")||mark == null){
                    showLong("不能为空！");
                }else {
                    zjfujian(mark);
                    alertdlgbd.dismiss();
                }
            }
        });
        tv_dissm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdlgbd.dismiss();
            }
        });
        alertdlgbd.setView(view);
        alertdlgbd.show();
    }
    //添加追加附件接口
    public void zjfujian(String mark){
        // The shared loading dialog shown here is dismissed by stopDialog2 on both the success and
        // the error path.
        DialogUtil.showLoadingDialog(AdditionalActivity.this);
        String[] keys = {"mod", "action", "u_token", "ywid", "mark", "id"};
        // id is sent empty, alongside the business id and the remark.
        String[] vals = {"zjfujian", "add", Global.getUtoken(), getIntent().getStringExtra("ywid"),mark,""};
        ThreadPoolUtils.getStrFromServer("https://api.notary.example/api.php/", keys, vals, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog2();
                        // The response's btnLink value decides what opens next, through
                        // Global.parseUrlShow.
                        Global.parseUrlShow(data.getDataMapValueByKey("btnLink"), AdditionalActivity.this);

                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog2();
                        showLong(error);
                    }
                });

    }
}
