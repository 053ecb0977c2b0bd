/*
 * Shows a notarization detail for the record id in the "ywid" extra, as a list with an inflated
 * header view. Each onResume requests the "detail" action; on success the header is added and
 * filled from the response's data map, the same map fills the activity's own views, and the list
 * array is shown with the item_gongz row layout.
 */
package com.ws.bankgz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cylezo.view.WsViewTools;
import com.cylezo.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

public class GongZActivity  extends WsListViewActivity {
    private View v;
    private String ywids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("公证详情");
        getWsWiewDelegate().setHeaderLeft(R.drawable.wsview_left, "返回", null);
        if (getIntent().hasExtra("ywid")) {
            ywids =  getIntent().getStringExtra("ywid");
        }
        initViews();
    }

    @Override
    public void onReLoadContent() {

    }
    protected void initViews() {
        // The header is inflated with no parent, so it stays detached until addHeader attaches it
        // when data arrives.
        v = LayoutInflater.from(this).inflate(R.layout.activity_gongz,null);
    }
    private void inData(){
        String[] keys = {"mod", "action", "u_token","ywid"};
        String[] vals = {"yw_sqinfo", "detail", Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://api.service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                // The header is added before the list data is set, so it sits above the rows built
                // by initAdapterData.
                addHeader(v);
                WsViewTools. renderView(GongZActivity.this ,v,data.getDataMap());
                renderView(data.getDataMap());
                initAdapterData(data.getDataListArray(), R.layout.item_gongz);
            }
            @Override
            public void loadError(String errorString) {
                showLong(errorString);

            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not in onCreate, reloads the detail every time the screen returns to the
        // foreground.
        inData();
    }
}
